/*
 * Drives the student grid that opens once a school is picked. It covers the order in which
 * students may be tested, the back and Finish buttons, and the action bar's Unsent and Sync items.
 * Most tests start from grid(), then act through tap() and the helpers inherited from AppTestBase.
 * They read toasts, dialog messages, the ORM tables and the submissions the test server recorded.
 */
package pitb.lnd;

import android.content.Intent;
import android.provider.Settings;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import pitb.lnd.dto.parse.School;
import pitb.lnd.dto.parse.Student;
import pitb.lnd.dto.parse.Unsent;
import pitb.lnd.stub.AndroidHost;
import pitb.lnd.ui.PictureCaptureActivity;
import pitb.lnd.ui.SplashActivity;
import pitb.lnd.ui.StudentChooserActivity;
import pitb.lnd.ui.UnsentActivity;
import pitb.lnd.util.SharedPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The student grid, Finish, and the action bar's menu. */
public class StudentGridTest extends AppTestBase {

    private static ActivityController<StudentChooserActivity> grid() throws Exception {
        // Chooser position 1 is Model Primary School, school_id 101, as the assertions here and in
        // UnsentTest show.
        return openGrid(launchToChooser(), 1);
    }

    private static void tap(StudentChooserActivity grid, int position) {
        // Clearing toasts first means the toast read afterwards came from this tap, not an earlier
        // one.
        ShadowToast.reset();
        ((GridView) grid.findViewById(R.id.gridView)).performItemClick(null, position, position);
    }

    @Test
    public void studentsOpenOnlyInOrderAndTakenOnesAreRefused() throws Exception {
        ActivityController<StudentChooserActivity> grid = grid();
        // Opening the grid first starts the overlay-permission settings screen for a result; the
        // test takes that start off the queue and checks its action.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(grid.get()).getNextStartedActivityForResult().intent.getAction());
        // Position 1 is student 2. With student 1 untested, the grid refuses the tap and names the
        // allowed range, 1 to 3.
        tap(grid.get(), 1);
        assertEquals("Please select students in order from 1 to 3.", ShadowToast.getTextOfLatestToast());
        Student first = Student.first(Student.class);
        first.setFilled(true);
        first.save();
        // The filled flag was written straight to the table, so the grid is paused and resumed
        // before the next taps, which depend on it seeing student 1 as taken.
        grid.pause().resume();
        tap(grid.get(), 0);
        assertEquals("Student 1 test already taken!!!", ShadowToast.getTextOfLatestToast());
        tap(grid.get(), 1);
        // Student 2 is now next in order, so the tap starts the test screen carrying that Student
        // as the data_student extra.
        assertEquals("2", ((Student) awaitStarted(grid.get(), PictureCaptureActivity.class).getSerializableExtra("data_student")).getStudentId());
    }

    @Test
    public void backOffersExit() throws Exception {
        ActivityController<StudentChooserActivity> grid = grid();
        grid.get().onBackPressed();
        assertEquals(app().getString(R.string.do_you_want_to_exit), shownMessage());
        // Confirming the exit dialog is what finishes the grid; the back press alone only asks.
        confirm();
        assertTrue(grid.get().isFinishing());
    }

    @Test
    public void finishWithoutTestedStudentIsRefused() throws Exception {
        ActivityController<StudentChooserActivity> grid = grid();
        grid.get().findViewById(R.id.ll_finish).performClick();
        // No student is marked tested, so Finish stops at a message and nothing reaches the
        // server.
        assertEquals("Please take test of at least one student to complete the survey!!!", shownMessage());
        assertTrue(server.submissions.isEmpty());
    }

    @Test
    public void finishOfflineOrOnServerErrorKeepsUnsentRow() throws Exception {
        ActivityController<StudentChooserActivity> grid = grid();
        studentTested("1");
        setOnline(false);
        // Offline, Finish keeps the submission as one Unsent row, marks school 101 visited and
        // returns to the splash screen.
        finishAndConfirm(grid.get());
        assertEquals(1, Unsent.count(Unsent.class));
        assertEquals(app().getString(R.string.data_saved_locally), ShadowToast.getTextOfLatestToast());
        assertEquals(1, School.find(School.class, "school_id=?", "101").get(0).getIsVisited());
        // The loop drains every activity start the grid made and counts only the splash starts, so
        // other starts are skipped; exactly one means Finish returned to the splash once.
        int splashes = 0;
        for (Intent intent; (intent = shadowOf(grid.get()).getNextStartedActivity()) != null; )
            splashes += intent.getComponent() != null && intent.getComponent().getClassName().equals(SplashActivity.class.getName()) ? 1 : 0;
        assertEquals(1, splashes);

        // Second case: back online, at position 0, Government Girls School. The server is stopped
        // before Finish, so the send fails at the connection.
        setOnline(true);
        grid = openGrid(launchToChooser(), 0);
        studentTested("1");
        server.stop();
        finishAndConfirm(grid.get());
        // The failed send is stored off the main flow, so the test waits for the second row and
        // expects it at index 1, after the offline one.
        await(() -> Unsent.count(Unsent.class) == 2);
        assertEquals("Government Girls School", Unsent.listAll(Unsent.class).get(1).getTag());
    }

    @Test
    public void finishRefusedByServerShowsItsMessage() throws Exception {
        ActivityController<StudentChooserActivity> grid = grid();
        studentTested("1");
        // Preparing the device again with this IMEI makes the server refuse the submission. Its
        // message is shown as a toast and, unlike a network failure, no Unsent row is kept.
        AndroidHost.prepareDevice("000000000000000");
        finishAndConfirm(grid.get());
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This device's IMEI is not registered.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Unsent.count(Unsent.class));
    }

    @Test
    public void menuUnsentOpensListOrSaysThereIsNone() throws Exception {
        ActivityController<StudentChooserActivity> grid = grid();
        shadowOf(grid.get()).clickMenuItem(R.id.unsent);
        // With no rows the item only toasts; one saved row, even an empty one, is enough for it to
        // open UnsentActivity.
        assertEquals(app().getString(R.string.no_unsent_data), ShadowToast.getTextOfLatestToast());
        new Unsent().save();
        shadowOf(grid.get()).clickMenuItem(R.id.unsent);
        awaitStarted(grid.get(), UnsentActivity.class);
    }

    @Test
    public void menuSyncRefusedWithUnsentOrOffline() throws Exception {
        ActivityController<StudentChooserActivity> grid = grid();
        new Unsent().save();
        shadowOf(grid.get()).clickMenuItem(R.id.sync);
        // Sync asks for confirmation first; the refusal toast appears only after confirm().
        confirm();
        assertEquals("Please clear your unsent data to sync your application!!!", ShadowToast.getTextOfLatestToast());
        Unsent.deleteAll(Unsent.class);
        setOnline(false);
        shadowOf(grid.get()).clickMenuItem(R.id.sync);
        confirm();
        // With no unsent rows left, the offline check is what stops the sync, shown as a dialog
        // message rather than a toast.
        assertEquals(app().getString(R.string.internet_not_available_try_again), shownMessage());
    }

    @Test
    public void menuSyncRewritesTablesAndReturnsToSplash() throws Exception {
        ActivityController<StudentChooserActivity> grid = grid();
        // The local rename lets the test show that the sync replaced the School table from the
        // server instead of keeping local edits.
        School school = School.first(School.class);
        school.setSchoolName("renamed");
        school.save();
        shadowOf(grid.get()).clickMenuItem(R.id.sync);
        confirm();
        awaitStarted(grid.get(), SplashActivity.class);
        // After the sync no Student rows remain and both schools are back, with no school named
        // "renamed".
        assertEquals(0, Student.count(Student.class));
        assertEquals(0, School.find(School.class, "school_name=?", "renamed").size());
        assertEquals(2, School.count(School.class));
    }

    @Test
    public void menuSyncRefusedImeiSetsSyncFlagAndClosesTask() throws Exception {
        ActivityController<StudentChooserActivity> grid = grid();
        // The flag is cleared first, so the final assertion shows the refused sync set it back to
        // true before closing the grid.
        SharedPrefs.putBoolean(app(), false, "sync_data");
        AndroidHost.prepareDevice("000000000000000");
        shadowOf(grid.get()).clickMenuItem(R.id.sync);
        confirm();
        await(() -> grid.get().isFinishing());
        assertEquals("This device's IMEI is not registered.", ShadowToast.getTextOfLatestToast());
        assertTrue(SharedPrefs.getBoolean(app(), "sync_data"));
    }
}

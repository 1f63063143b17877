/*
 * Drives the school chooser through the full app against the sample data. Tests cover Done seeding
 * students and opening the grid, a visited school being greyed out and refused, and sync-due cases
 * that are blocked by unsent rows or start a resync. They also cover the resync icon. setSyncDates
 * writes the two inputs of the due check directly before Done is tapped, and every test starts
 * with launchToChooser so that the first sync has filled the database.
 */
package pitb.lnd;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import pitb.lnd.dto.parse.AppSettings;
import pitb.lnd.dto.parse.School;
import pitb.lnd.dto.parse.Student;
import pitb.lnd.dto.parse.Unsent;
import pitb.lnd.ui.StudentChooserActivity;
import pitb.lnd.ui.UnsentActivity;
import pitb.lnd.util.SharedPrefs;

import static org.junit.Assert.assertEquals;

/** The school chooser, Done with its rules (isSyncDue, visited), and resync. */
public class SchoolChooserTest extends AppTestBase {

    /**
     * Spinner position 1 holds school 101 in the sample data, the one that the visited test marks.
     */
    private static void pickSecondSchoolAndTapDone() {
        ((Spinner) chooser().findViewById(R.id.school_spinner)).setSelection(1);
        chooser().findViewById(R.id.doneBtn).performClick();
    }

    /**
     * Writes the two values the due check reads: the last sync day in SharedPrefs and the next
     * sync date on the AppSettings row, which the first sync must already have stored.
     */
    private static void setSyncDates(String lastSync, String nextSync) {
        SharedPrefs.putString(app(), lastSync, "sync_date");
        AppSettings settings = AppSettings.first(AppSettings.class);
        settings.setNextSyncDate(nextSync);
        settings.save();
    }

    @Test
    public void doneSeedsStudentsAndOpensGrid() throws Exception {
        Activity splash = launchToChooser();
        openGrid(splash, 0);
        // The sample data gives three students for the school at position 0, whose id is 102.
        assertEquals(3, Student.count(Student.class));
        assertEquals("102", Student.first(Student.class).getSchoolId());
    }

    @Test
    public void visitedSchoolIsGreyAndRefused() throws Exception {
        launchToChooser();
        School school = School.find(School.class, "school_id=?", "101").get(0);
        // The flag is stored between two launches, and the second launch's chooser reads it.
        school.setIsVisited(1);
        school.save();
        launchToChooser();
        Spinner spinner = (Spinner) chooser().findViewById(R.id.school_spinner);
        // School 101 at position 1 is drawn with a grey background.
        assertEquals(Color.GRAY, ((ColorDrawable) spinner.getAdapter().getView(1, null, spinner).getBackground()).getColor());
        pickSecondSchoolAndTapDone();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You have already visited Model Primary School(35210101) school.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dueSyncSendsUnsentFirstThenResyncs() throws Exception {
        Activity splash = launchToChooser();
        // synced another day, next sync date passed: due
        setSyncDates(daysFromToday(-1, 0), "2000-01-01");
        // A single unsent row is enough to block Done while a sync is due.
        new Unsent().save();
        pickSecondSchoolAndTapDone();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Send your unsent data first!!!", ShadowToast.getTextOfLatestToast());
        awaitStarted(splash, UnsentActivity.class);

        // Once the unsent rows are gone, the same Done leads to the resync instead.
        Unsent.deleteAll(Unsent.class);
        ShadowToast.reset();
        pickSecondSchoolAndTapDone();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your next sync date is due. Syncing your application!!!", ShadowToast.getTextOfLatestToast());
        // The resync counts as finished once the chooser is back and the next sync date is no
        // longer the planted past one.
        await(() -> chooser() != null && AppSettings.first(AppSettings.class) != null
                && !"2000-01-01".equals(AppSettings.first(AppSettings.class).getNextSyncDate()));
    }

    @Test
    public void syncDayIsNeverDueAndMonthChangeClearsAndResyncs() throws Exception {
        Activity splash = launchToChooser();
        // Synced today, so even a past next sync date does not make the sync due, and Done opens
        // the grid.
        setSyncDates(daysFromToday(0, 0), "2000-01-01");
        pickSecondSchoolAndTapDone();
        awaitStarted(splash, StudentChooserActivity.class);

        launchToChooser();
        // The last sync is one month back and the next date is far off; the month change alone
        // makes the sync due, and afterwards sync_date reads today.
        setSyncDates(daysFromToday(0, -1), "2999-01-01");
        pickSecondSchoolAndTapDone();
        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Your next sync date is due"));
        await(() -> chooser() != null);
        assertEquals(daysFromToday(0, 0), SharedPrefs.getString(app(), "sync_date"));
    }

    @Test
    public void resyncIconRefusedWithUnsentElseSyncsAgain() throws Exception {
        Activity splash = launchToChooser();
        new Unsent().save();
        // The sync icon asks for confirmation first; with an unsent row present, confirming leads
        // to the unsent screen instead of a sync.
        chooser().findViewById(R.id.iv_sync).performClick();
        confirm();
        awaitStarted(splash, UnsentActivity.class);

        Unsent.deleteAll(Unsent.class);
        chooser().findViewById(R.id.iv_sync).performClick();
        confirm();
        // The chooser closes while the sync runs and returns once it is done; the sample data
        // holds two schools.
        await(() -> chooser() == null);
        await(() -> chooser() != null);
        assertEquals(2, School.count(School.class));
    }

    /**
     * Shifts today by days and then months and formats the result as yyyy-MM-dd; for example, -1
     * and 0 give yesterday, and 0 and -1 give the same day one month back.
     */
    private static String daysFromToday(int days, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        calendar.add(Calendar.MONTH, months);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }
}

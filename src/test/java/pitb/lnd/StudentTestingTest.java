/*
 * Walks one student through the test screen and checks what the grid and the server see
 * afterwards. testFirstStudent taps the first grid cell and starts PictureCaptureActivity from the
 * intent the grid asked for. It answers the camera request with a given bitmap, confirms the
 * picture dialog and taps option a on each of three question pages. When asked, it also answers a
 * second camera request with the anti-cheating bitmap. The tests then finish the survey and read
 * the JSON the server recorded, or cover the case where no questions exist.
 */
package pitb.lnd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import pitb.lnd.dto.parse.Question;
import pitb.lnd.dto.parse.School;
import pitb.lnd.dto.parse.Student;
import pitb.lnd.stub.AndroidHost;
import pitb.lnd.ui.PictureCaptureActivity;
import pitb.lnd.ui.SplashActivity;
import pitb.lnd.ui.StudentChooserActivity;
import pitb.lnd.util.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Testing one student in the test screen, and what Finish then sends. */
public class StudentTestingTest extends AppTestBase {

    /**
     * Student 1 from the grid through the test screen: the camera's picture, English, option a on
     * every page, and where the test screen asks for it, the anti-cheating picture.
     */
    private static void testFirstStudent(ActivityController<StudentChooserActivity> grid, Bitmap picture, Bitmap antiCheating) {
        ((GridView) grid.get().findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        // The grid is paused while the test screen runs, as Android does when another activity
        // covers it, and resumed once that screen has finished.
        Intent capture = awaitStarted(grid.get(), PictureCaptureActivity.class);
        grid.pause();
        PictureCaptureActivity test = AndroidHost.start(PictureCaptureActivity.class, capture).get();
        // The test screen opens the camera straight away; the reply carries the bitmap under the
        // data extra, where a camera capture intent returns its thumbnail.
        Intent camera = shadowOf(test).getNextStartedActivityForResult().intent;
        shadowOf(test).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        // Confirming the dialog shown for the captured picture is what lets the question pages
        // start.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Each tap answers the page on show and turns to the next; the pages already answered are
        // the ones before it among the pager's children.
        ViewGroup pager = (ViewGroup) test.findViewById(R.id.pager);
        // answered holds the page views already tapped; the loop stops at three, the question
        // count each submitted student carries below.
        Set<View> answered = new HashSet<>();
        while (answered.size() < 3) {
            // A one-element array lets the lambda hand back the page it finds, since locals it
            // captures must be effectively final.
            View[] page = new View[1];
            // Pages are added to the pager after each tap, so the search waits until a child not
            // yet answered exists and takes the first one.
            await(() -> {
                for (int i = 0; i < pager.getChildCount() && page[0] == null; i++) {
                    page[0] = answered.contains(pager.getChildAt(i)) ? null : pager.getChildAt(i);
                }
                return page[0] != null;
            });
            answered.add(page[0]);
            page[0].findViewById(R.id.btn_option_a).performClick();
        }
        // Only a caller that passes an anti-cheating bitmap expects a second camera request; with
        // null, the screen must close without one.
        if (antiCheating != null) {
            camera = shadowOf(test).getNextStartedActivityForResult().intent;
            shadowOf(test).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", antiCheating));
        }
        assertTrue(test.isFinishing());
        grid.resume();
    }

    @Test
    public void testedStudentIsTickedAndFinishSubmitsIt() throws Exception {
        Activity splash = launchToChooser();
        ActivityController<StudentChooserActivity> grid = openGrid(splash, 1);
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        testFirstStudent(grid, picture, null);
        GridView gridView = (GridView) grid.get().findViewById(R.id.gridView);
        // getView builds the first cell afresh from the adapter, so a visible tick shows student 1
        // is now stored as tested.
        View first = gridView.getAdapter().getView(0, null, gridView);
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_tick).getVisibility());

        grid.get().findViewById(R.id.ll_finish).performClick();
        confirm();
        await(() -> !server.submissions.isEmpty());
        JsonObject submission = server.submissions.get(0);
        // The body nests as data, then school, then students, each student with its questions; the
        // third question's answer is "a" because option a was tapped on every page.
        JsonObject school = submission.getAsJsonObject("data").getAsJsonObject("school");
        assertEquals("101", school.get("school_id").getAsString());
        JsonObject student = school.getAsJsonArray("students").get(0).getAsJsonObject();
        assertEquals("1", student.get("student_no").getAsString());
        JsonArray questions = student.getAsJsonArray("questions");
        assertEquals(3, questions.size());
        assertEquals("a", questions.get(2).getAsJsonObject().get("answer").getAsString());
        // The camera picture travels as Base64 under image, encoded exactly as
        // AppUtils.encodeBitmapToBase64 encodes it.
        assertEquals(AppUtils.encodeBitmapToBase64(picture), submission.get("image").getAsString());
        // After a successful send the grid closes, starts the splash screen and deletes every
        // Student row.
        await(() -> grid.get().isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(grid.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, Student.count(Student.class));

        // the server's next sync answer has the school visited
        launchToChooser();
        School visited = School.find(School.class, "school_id=?", "101").get(0);
        // isVisited is reset to 0 locally before syncing through the chooser's sync icon, so a 1
        // afterwards must come from the server's answer, not from the row Finish updated.
        visited.setIsVisited(0);
        visited.save();
        chooser().findViewById(R.id.iv_sync).performClick();
        confirm();
        // The sync rewrites the tables and reopens the chooser; waiting for both, and for two
        // schools, keeps the test from reading the table mid-rewrite.
        await(() -> chooser() != null && School.count(School.class) == 2);
        assertEquals(1, School.find(School.class, "school_id=?", "101").get(0).getIsVisited());
    }

    @Test
    public void cheatingMeasureAddsAntiCheatingPicture() throws Exception {
        // On a device with this IMEI the test screen asks for the anti-cheating picture, which
        // Finish then sends under anti_cheating_img.
        AndroidHost.prepareDevice("490154203237518");
        ActivityController<StudentChooserActivity> grid = openGrid(launchToChooser(), 0);
        Bitmap antiCheating = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        testFirstStudent(grid, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), antiCheating);
        finishAndConfirm(grid.get());
        await(() -> !server.submissions.isEmpty());
        assertEquals(AppUtils.encodeBitmapToBase64(antiCheating), server.submissions.get(0).get("anti_cheating_img").getAsString());
    }

    @Test
    public void studentWithoutQuestionsIsLeftUntested() throws Exception {
        ActivityController<StudentChooserActivity> grid = openGrid(launchToChooser(), 1);
        // Every question is deleted after the grid opens. The test screen then has nothing to
        // show, closes with the no_questions toast and leaves the student unfilled.
        Question.deleteAll(Question.class);
        ((GridView) grid.get().findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        PictureCaptureActivity test = AndroidHost.start(PictureCaptureActivity.class, awaitStarted(grid.get(), PictureCaptureActivity.class)).get();
        assertTrue(test.isFinishing());
        assertEquals(app().getString(R.string.no_questions), ShadowToast.getTextOfLatestToast());
        assertFalse(Student.first(Student.class).isFilled());
    }
}

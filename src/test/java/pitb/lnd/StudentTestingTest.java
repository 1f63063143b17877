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

import java.util.HashSet;
import java.util.Set;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import pitb.lnd.dto.parse.School;
import pitb.lnd.dto.parse.Student;
import pitb.lnd.stub.AndroidHost;
import pitb.lnd.ui.PictureCaptureActivity;
import pitb.lnd.ui.SplashActivity;
import pitb.lnd.ui.StudentChooserActivity;
import pitb.lnd.util.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StudentTestingTest extends AppTestBase {

    @Test
    public void testedStudentIsTickedAndFinishSubmitsIt() throws Exception {
        Activity splash = launchToChooser();
        ActivityController<StudentChooserActivity> grid = openGrid(splash, 1);
        GridView gridView = (GridView) grid.get().findViewById(R.id.gridView);
        gridView.performItemClick(null, 0, 0);

        Intent capture = shadowOf(grid.get()).getNextStartedActivity();
        grid.pause();
        ActivityController<PictureCaptureActivity> test = AndroidHost.start(PictureCaptureActivity.class, capture);
        Intent camera = shadowOf(test.get()).getNextStartedActivityForResult().intent;
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        shadowOf(test.get()).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Each tap answers the page on show and turns to the next; the pages already answered are
        // the ones before it among the pager's children.
        ViewGroup pager = (ViewGroup) test.get().findViewById(R.id.pager);
        Set<View> answered = new HashSet<>();
        while (!test.get().isFinishing()) {
            View[] page = new View[1];
            await(() -> {
                for (int i = 0; i < pager.getChildCount() && page[0] == null; i++) {
                    page[0] = answered.contains(pager.getChildAt(i)) ? null : pager.getChildAt(i);
                }
                return page[0] != null;
            });
            answered.add(page[0]);
            page[0].findViewById(R.id.btn_option_a).performClick();
        }
        assertEquals(3, answered.size());
        grid.resume();
        View first = gridView.getAdapter().getView(0, null, gridView);
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_tick).getVisibility());

        grid.get().findViewById(R.id.ll_finish).performClick();
        confirm();
        await(() -> !server.submissions.isEmpty());
        JsonObject submission = server.submissions.get(0);
        JsonObject school = submission.getAsJsonObject("data").getAsJsonObject("school");
        assertEquals("101", school.get("school_id").getAsString());
        JsonObject student = school.getAsJsonArray("students").get(0).getAsJsonObject();
        assertEquals("1", student.get("student_no").getAsString());
        JsonArray questions = student.getAsJsonArray("questions");
        assertEquals(3, questions.size());
        assertEquals("a", questions.get(2).getAsJsonObject().get("answer").getAsString());
        assertEquals(AppUtils.encodeBitmapToBase64(picture), submission.get("image").getAsString());
        await(() -> grid.get().isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(grid.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, Student.count(Student.class));

        // the server's next sync answer has the school visited
        launchToChooser();
        School visited = School.find(School.class, "school_id=?", "101").get(0);
        visited.setIsVisited(0);
        visited.save();
        chooser().findViewById(R.id.iv_sync).performClick();
        confirm();
        await(() -> chooser() != null && School.count(School.class) == 2);
        assertEquals(1, School.find(School.class, "school_id=?", "101").get(0).getIsVisited());
    }
}

/*
 * Checks app startup. The application class takes its server URL and input type from system
 * properties, and the Sugar ORM can save and reload rows. Once its permission prompt is granted,
 * the launcher syncs and opens a school chooser dialog. The assertions read what that sync wrote
 * into the ORM tables and shared preferences. The launch helpers and await come from AppTestBase.
 */
package pitb.lnd;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import pitb.lnd.base.LNDOfficialApplication;
import pitb.lnd.dto.parse.AppSettings;
import pitb.lnd.dto.parse.GradesList;
import pitb.lnd.dto.parse.Question;
import pitb.lnd.dto.parse.School;
import pitb.lnd.dto.parse.SubjectsList;
import pitb.lnd.dto.parse.Unsent;
import pitb.lnd.dto.parse.User;
import pitb.lnd.stub.AndroidHost;
import pitb.lnd.util.AppUtils;
import pitb.lnd.util.Constants;
import pitb.lnd.util.SharedPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartupTest extends AppTestBase {

    @Test
    public void applicationTakesServerSettingsFromNativeLibAndStartsSugar() {
        // Robolectric must have built the app's own application class, since the assertions after
        // this one read its static state.
        assertTrue(RuntimeEnvironment.getApplication() instanceof LNDOfficialApplication);
        // Both values are compared with system properties, so the test holds for whatever URL and
        // input type the build passes in.
        assertEquals(System.getProperty("lnd.server.url"), LNDOfficialApplication.link());
        assertEquals(System.getProperty("lnd.input.type"), Constants.inputTypeLocal);
        // A save followed by a reload by id shows the database is open and the Unsent table exists
        // before any screen runs.
        Unsent unsent = new Unsent();
        unsent.setTag("Model Primary School");
        unsent.save();
        assertEquals("Model Primary School", Unsent.findById(Unsent.class, unsent.getId()).getTag());
    }

    @Test
    public void launcherSyncsAndShowsSchoolChooser() throws Exception {
        // launch() starts whatever activity the launcher intent names, so this test does not
        // depend on the entry activity's class.
        Activity splash = AndroidHost.launch();
        AndroidHost.answerPermissionPrompt(splash, true);
        // The chooser appears only after the sync has run, so the test polls until the latest
        // dialog holds the school spinner.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.school_spinner) != null);
        Dialog chooser = ShadowDialog.getLatestDialog();
        // The label counts the synced schools: two schools give "Choose School (2)", matching the
        // School count checked below.
        assertEquals("Choose School (2)", ((TextView) chooser.findViewById(R.id.tv_choose_school_label)).getText().toString());
        Spinner spinner = (Spinner) chooser.findViewById(R.id.school_spinner);
        assertEquals("Government Girls School", ((School) spinner.getItemAtPosition(0)).getSchoolName());
        assertEquals(2, School.count(School.class));
        assertEquals(2 * 3 * 3, Question.count(Question.class));
        assertEquals(7, User.first(User.class).getUserId());
        assertEquals(3, AppSettings.first(AppSettings.class).getTotalStudentsNo());
        assertEquals(2, SubjectsList.count(SubjectsList.class));
        assertEquals(1, GradesList.count(GradesList.class));
        // The finished sync records itself in shared preferences, storing today's date in the form
        // AppUtils.getCurrentDate returns.
        assertTrue(SharedPrefs.getBoolean(splash, "sync_data"));
        assertEquals(AppUtils.getCurrentDate(), SharedPrefs.getString(splash, "sync_date"));
    }

    @Test
    public void launcherInDebugModeAlsoReachesChooser() throws Exception {
        // debugMode is a static flag that later tests in the same JVM would see, so the finally
        // block resets it even when the launch fails.
        Constants.debugMode = true;
        try {
            launchToChooser();
        } finally {
            Constants.debugMode = false;
        }
    }
}

package pitb.lnd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import pitb.lnd.base.LNDOfficialApplication;
import pitb.lnd.dto.request.StudentRecord;
import pitb.lnd.event.EventBus;
import pitb.lnd.event.EventChannel;
import pitb.lnd.event.EventType;
import pitb.lnd.network.ServerConfig;
import pitb.lnd.stub.AndroidHost;
import pitb.lnd.stub.LndServer;
import pitb.lnd.ui.StudentChooserActivity;
import pitb.lnd.util.SharedPrefs;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each test: the server replacement on a free port with the sample data, ServerConfig.baseUrl
 * pointed at it, and a phone whose IMEI the data knows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String KNOWN_IMEI = "356938035643809";
    protected LndServer server;

    @Before
    public void startServerAndDevice() throws Exception {
        // The app's singletons outlive one test's application: each test starts them afresh.
        resetStatic(SharedPrefs.class, "prefs");
        resetStatic(EventBus.class, "instance");
        LNDOfficialApplication.currentLocation = null;
        server = new LndServer(0, "stubs/lnd-data.json", new File("target/stub-submissions")).start();
        ServerConfig.baseUrl = server.baseUrl();
        AndroidHost.prepareDevice(KNOWN_IMEI);
    }

    @After
    public void stopServer() {
        server.stop();
        // ACRA (started by each test's application) ends the JVM on an uncaught exception; a
        // background task still running after its test must not take the next tests with it.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private static void resetStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    protected static void await(BooleanSupplier condition) {
        if (!AndroidHost.idleUntil(condition, 10000)) {
            throw new AssertionError("timed out");
        }
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The school chooser shown last, if it is on show, or null. */
    protected static Dialog chooser() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog.findViewById(R.id.school_spinner) != null) {
                return dialog.isShowing() ? dialog : null;
            }
        }
        return null;
    }

    /** The message of the dialog shown last, of either dialog library. */
    protected static String shownMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** From the launcher, with the permissions granted at the prompt where one is shown. */
    protected static Activity launchGranted() throws Exception {
        Activity splash = AndroidHost.launch();
        if (shadowOf(splash).getLastRequestedPermission() != null) {
            AndroidHost.answerPermissionPrompt(splash, true);
        }
        return splash;
    }

    /** From the launcher, with the permissions granted: the school chooser after the first sync. */
    protected static Activity launchToChooser() throws Exception {
        Activity splash = launchGranted();
        await(() -> chooser() != null);
        return splash;
    }

    /** Picks the school at this place in the chooser, taps Done and opens the student grid. */
    protected static ActivityController<StudentChooserActivity> openGrid(Activity splash, int school) {
        Dialog dialog = chooser();
        ((Spinner) dialog.findViewById(R.id.school_spinner)).setSelection(school);
        dialog.findViewById(R.id.doneBtn).performClick();
        return AndroidHost.start(StudentChooserActivity.class, awaitStarted(splash, StudentChooserActivity.class));
    }

    /** The intent with which the activity started a screen of this type. */
    protected static Intent awaitStarted(Activity from, Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent intent; found[0] == null && (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
                found[0] = intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName()) ? intent : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The user confirms the support-library dialog that is showing. */
    protected static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the test screen sends back for one student. */
    protected static void studentTested(String number) {
        StudentRecord record = new StudentRecord();
        record.setStudentNo(number);
        record.setQuestions(new ArrayList<>());
        Bundle data = new Bundle();
        data.putSerializable("data_student", record);
        EventBus.getInstance().dispatch(EventChannel.DATA_TRANSFER, EventType.DATA_TRANSFER, data);
    }

    protected static void finishAndConfirm(StudentChooserActivity grid) {
        ShadowToast.reset();
        grid.findViewById(R.id.ll_finish).performClick();
        confirm();
    }
}

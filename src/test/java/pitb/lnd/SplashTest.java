/*
 * Exercises the splash screen from launch against the server replacement: denied permissions, the
 * three device checks, first-sync errors (offline, unknown IMEI, server down) and the exit prompt
 * on back. Each test launches the app itself and answers the permission prompt through
 * AndroidHost. When needed, it changes the device state first, through setOnline, prepareDevice,
 * settings or the rationale flags. The assertions read the last toast and the message of the last
 * dialog shown.
 */
package pitb.lnd;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import pitb.lnd.stub.AndroidHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash: permissions, device checks, first sync's errors, back. */
public class SplashTest extends AppTestBase {
    /**
     * These permissions are flagged for a rationale and then granted together, all in one go.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void deniedPermissionsShowSettingsDialog() throws Exception {
        // Denied once, the prompt may come again: the rationale first, then only the settings dialog.
        for (String permission : PERMISSIONS) {
            shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        Activity splash = AndroidHost.launch();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Accepting the rationale dialog leads to the system prompt, which is then denied.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(splash).getLastRequestedPermission() != null);
        AndroidHost.answerPermissionPrompt(splash, false);
        assertEquals(app().getString(R.string.rationale_ask_again), shownMessage());
        // There is no toast yet, because the error toast comes only in the case of permanent
        // denial.
        assertNull(ShadowToast.getTextOfLatestToast());

        // Not asked again (permanently denied): the settings dialog, then the message and the alert.
        for (String permission : PERMISSIONS) {
            shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        }
        Activity again = AndroidHost.launch();
        // A fresh launch with the rationale flags off, where the prompt is answered with no
        // explanation dialog first.
        AndroidHost.answerPermissionPrompt(again, false);
        assertEquals(app().getString(R.string.settings_permission_error), ShadowToast.getTextOfLatestToast());
        assertEquals(app().getString(R.string.settings_permission_error), shownMessage());

        // "Settings" on the settings dialog (shown before the alert), granted there and back on the
        // splash: the checks go on to the chooser.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        ((android.support.v7.app.AlertDialog) shown.get(shown.size() - 2)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click above went to the settings dialog, second to last among the shown dialogs
        // because the error alert came after it; idling runs the work that the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        // Permissions are granted before the result returns, so the splash's recheck passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ShadowActivity.IntentForResult settings;
        // Requests for other screens are skipped until the one with request code 16061 turns up.
        do {
            settings = shadowOf(again).getNextStartedActivityForResult();
        } while (settings.requestCode != 16061);
        // Returning from that request makes the splash run its checks again, and this time they
        // end at the chooser.
        shadowOf(again).receiveResult(settings.intent, Activity.RESULT_OK, null);
        await(() -> chooser() != null);
    }

    @Test
    public void eachFailingDeviceCheckShowsItsDialog() throws Exception {
        // Index i pairs a setting with its expected message; null stands for switching off the GPS
        // provider instead of a global setting.
        String[] settings = {null, Settings.Global.AUTO_TIME, Settings.Global.AUTO_TIME_ZONE};
        int[] messages = {R.string.enable_location_providers, R.string.enable_auto_time, R.string.enable_auto_time_zone_clock};
        for (int i = 0; i < settings.length; i++) {
            AndroidHost.prepareDevice(KNOWN_IMEI);
            if (settings[i] == null) {
                shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
            } else {
                // Writing 0 turns the automatic setting off.
                Settings.Global.putInt(app().getContentResolver(), settings[i], 0);
            }
            Activity splash = launchGranted();
            assertEquals(app().getString(messages[i]), shownMessage());
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The dialog's button closes the splash and starts some other activity, and only that
            // start is checked.
            await(splash::isFinishing);
            assertNotNull(shadowOf(splash).getNextStartedActivity());
        }
    }

    @Test
    public void firstSyncOfflineShowsError() throws Exception {
        // With no active network, NetworkUtils reports offline, so the first sync stops with the
        // offline toast.
        setOnline(false);
        Activity splash = AndroidHost.launch();
        AndroidHost.answerPermissionPrompt(splash, true);
        assertEquals(app().getString(R.string.internet_not_available_try_again), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownImeiIsRefusedWithServerMessage() throws Exception {
        // This IMEI is absent from the sample data, and the text from the server's refusal is
        // shown as it is.
        AndroidHost.prepareDevice("000000000000000");
        Activity splash = AndroidHost.launch();
        AndroidHost.answerPermissionPrompt(splash, true);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("This device's IMEI is not registered.", shownMessage());
    }

    @Test
    public void serverDownShowsServerError() throws Exception {
        // With the server stopped, the call fails; the error appears both as a toast and as the
        // dialog message.
        server.stop();
        Activity splash = AndroidHost.launch();
        AndroidHost.answerPermissionPrompt(splash, true);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app().getString(R.string.server_not_available_try_again), shownMessage());
    }

    @Test
    public void backOffersExitAndNoReopensChooser() throws Exception {
        Activity splash = launchToChooser();
        chooser().cancel();
        await(() -> chooser() == null && ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app().getString(R.string.do_want_to_exit), shownMessage());
        // The positive button on the exit prompt reopens the chooser, while the negative button,
        // after back on the splash, finishes it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> chooser() != null);
        splash.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await(splash::isFinishing);
        assertTrue(splash.isFinishing());
    }
}

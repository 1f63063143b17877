package pitb.lnd.stub;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.URL;

import pitb.lnd.R;
import pitb.lnd.dto.parse.School;
import pitb.lnd.network.ServerConfig;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (stubs/, the host's part): the server replacement with its sample data on the
 * address that native-lib's link() gives, then the app from its launcher intent on a phone with a
 * registered IMEI, the permissions granted at the prompt, printing what each screen shows until
 * the school chooser lists the server's schools. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        int port = new URL(ServerConfig.baseUrl).getPort();
        LndServer server = new LndServer(port, "stubs/lnd-data.json", new File("target/stub-submissions")).start();
        try {
            System.out.println("Server replacement on " + server.baseUrl());
            AndroidHost.prepareDevice("356938035643809");
            Activity splash = AndroidHost.launch();
            System.out.println("Launched " + splash.getClass().getSimpleName() + "; permission prompt: "
                    + String.join(", ", shadowOf(splash).getLastRequestedPermission().requestedPermissions));
            AndroidHost.answerPermissionPrompt(splash, true);
            System.out.println("Permissions granted; syncing...");
            AndroidHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 30000);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.findViewById(R.id.school_spinner) != null) {
                System.out.println(((TextView) dialog.findViewById(R.id.tv_choose_school_label)).getText());
                Spinner spinner = (Spinner) dialog.findViewById(R.id.school_spinner);
                for (int i = 0; i < spinner.getCount(); i++) {
                    School school = (School) spinner.getItemAtPosition(i);
                    System.out.println("  " + (i + 1) + ") " + school.getSchoolName() + " (" + school.getEmisCode() + ")");
                }
            } else if (ShadowAlertDialog.getLatestAlertDialog() != null) {
                System.out.println("Dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            }
        } finally {
            server.stop();
        }
    }
}

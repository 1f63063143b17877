/*
 * Uploads one completed test (question data, an image, audio, a second image string, school ids
 * and a timestamp) in the background and acts on the JSON reply. onPreExecute fills the shared
 * Globals.location if it is empty and may show a blocking progress dialog. doInBackground stores
 * the raw reply in res. onPostExecute then branches on whether a reply came back, on its "error"
 * field, and on the showProgress and isUnsent flags. On success it deletes the stored copy and
 * records the month and school; a failed foreground first-time send saves the test locally.
 * Results go to a list row through UnsentOnCompleteListener.
 */
package pitb.lnd.async;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import org.json.JSONObject;

import pitb.lnd.R;
import pitb.lnd.ui.SplashActivity;
import pitb.lnd.util.Globals;
import pitb.lnd.util.ServerCommunication;
import pitb.lnd.util.Util;

public class SendTestTask extends AsyncTask<Void, Void, Void> {

    /**
     * Created only when showProgress is true; otherwise it stays null, which is why onPostExecute
     * checks it before dismissing.
     */
    private ProgressDialog dialog;
    private Context context;
    /**
     * Raw server reply, written on the background thread and read in onPostExecute; null means no
     * reply arrived.
     */
    private String res;
    private String emis, audio = "", school_id = "", questions, school_name = "";
    private Bitmap bmp;
    private String cheatingBmp;
    /**
     * isUnsent marks a resend of a stored test, whose outcome text goes to the listener instead of
     * a dialog; showProgress separates a foreground send with dialogs from a silent one.
     */
    private boolean isUnsent = false, showProgress;
    private String time_stamp = "", unsentTestId;
    /**
     * Stays -1 when the shorter constructor is used; it is passed back to the listener unchanged.
     */
    private int unsentRowPosition = -1;
    private UnsentOnCompleteListener unsentOnCompleteListener;

    /**
     * For sends with no listener: isUnsent stays false and the row position stays -1.
     */
    public SendTestTask(Context con, String data, Bitmap img, String audio, String cheatingBmp, boolean progress, String unsentTestId, String school_name, String school_id, String emis, String time_stamp) {

        this.bmp = img;
        this.context = con;
        this.emis = emis;
        this.questions = data;
        this.audio = audio;
        this.school_id = school_id;
        this.cheatingBmp = cheatingBmp;
        this.school_name = school_name;
        this.unsentTestId = unsentTestId;
        this.showProgress = progress;
        this.time_stamp = time_stamp;
    }

    /**
     * For sends that report back to a list row; position names that row in the callback.
     */
    public SendTestTask(Context con, String data, Bitmap img, String audio, String cheatingBmp, boolean progress, String unsentTestId, String school_name, String school_id, String emis, String time_stamp, UnsentOnCompleteListener unsentOnCompleteListener, int position, boolean isUnsent) {

        this.bmp = img;
        this.context = con;
        this.questions = data;
        this.emis = emis;
        this.audio = audio;
        this.isUnsent = isUnsent;
        this.school_id = school_id;
        this.cheatingBmp = cheatingBmp;
        this.school_name = school_name;
        this.showProgress = progress;
        this.unsentTestId = unsentTestId;
        this.time_stamp = time_stamp;
        this.unsentRowPosition = position;
        this.unsentOnCompleteListener = unsentOnCompleteListener;
    }


    @Override
    protected void onPreExecute() {

        // The providers are queried only when no location is held yet, so an existing value is
        // kept.
        if (Globals.location == null) {
            getLocation();
        }

        if (showProgress) {
            // If showing the dialog fails, the error is printed and the upload still runs.
            try {
                dialog = new ProgressDialog(context);
                dialog.setCancelable(false);
                dialog.setMessage("Sending, please wait...");
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {

        // Runs off the main thread; whatever postData returns, including null, becomes res.
        res = ServerCommunication.postData(context, bmp, audio, cheatingBmp, questions, school_id, emis, time_stamp);
        Log.e("res", res + ";;");
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        String message = "";

        // The dialog is dismissed before any branching, so it closes on every outcome, including
        // the exception path.
        if (dialog != null)
            dialog.dismiss();
        try {

            // When Globals.last is set, Globals.visited is cleared whatever the send's outcome.
            if (Globals.last)
                Globals.visited = false;

            if (res != null) {
                // Only "1" counts as an error; any other value is success. A reply that is not
                // JSON or lacks "error" throws and lands in the catch block.
                boolean isError = new JSONObject(res).getString("error").equals("1");
                if (showProgress && !isError) {

                    // The school name is appended with a comma, e.g. stored "A" and school "B"
                    // give "A,B".
                    Globals.setLastSubmittedMonth(context, Util.getCurrentMonth());
                    Globals.setLastSentReportIds(context, Globals.getLastSentReportIds(context) + "," + school_name);

                    // A first-time send shows a dialog whose OK button restarts at the splash
                    // screen; a resend keeps the text in message for the listener.
                    if (!isUnsent) {
                        showErrorDialog("Test sent successfully.");
                    } else {
                        message = "Test sent successfully.";
                    }

                    // Removes the stored copy so it is not offered for resending again; a
                    // first-time send passes null and skips this.
                    if (unsentTestId != null)
                        Globals.deleteTest(context, unsentTestId);

                    if (unsentOnCompleteListener != null)
                        unsentOnCompleteListener.onUnsentComplete(true, unsentRowPosition, message);

                } else if (showProgress && isError) {

                    String msg = "";
                    // The inner try means a missing "response_message" leaves msg empty, so the
                    // generic failure text is chosen.
                    try {
                        msg = new JSONObject(res).getString("response_message");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (!isUnsent) {
                        // Either phrase in the server message selects the IMEI support text;
                        // anything else gets the generic failure.
                        if (msg.contains("IMEI Not") || msg.contains("User not")) {
                            showErrorDialog("Test post unsuccessful due to IMEI issue, please contact ExampleOrg for support.");
                        } else {
                            showErrorDialog("Test post unsuccessful.");
                        }
                    } else {
                        if (msg.contains("IMEI Not") || msg.contains("User not")) {
                            message = "Test post unsuccessful due to IMEI issue, please contact ExampleOrg for support.";
                        } else {
                            message = "Test post unsuccessful.";
                        }
                    }

                    if (unsentOnCompleteListener != null)
                        unsentOnCompleteListener.onUnsentComplete(false, unsentRowPosition, message);


                } else if (!showProgress && isError) {

                    // The stored copy stays for the next resend.
                    if (unsentOnCompleteListener != null)
                        unsentOnCompleteListener.onUnsentComplete(false, unsentRowPosition, "");

                    //no message for background work
                } else if (!showProgress && !isError) {

                    // The silent success does the same bookkeeping as the foreground one, but
                    // shows no text.
                    if (unsentTestId != null)
                        Globals.deleteTest(context, unsentTestId);

                    Globals.setLastSubmittedMonth(context, Util.getCurrentMonth());
                    Globals.setLastSentReportIds(context, Globals.getLastSentReportIds(context) + "," + school_name);
                    if (unsentOnCompleteListener != null)
                        unsentOnCompleteListener.onUnsentComplete(true, unsentRowPosition, "");

                    //no message for background work
                }
            } else {

                // With no reply, a foreground first-time send saves everything locally for a later
                // resend. A foreground resend only sets message, since its copy is already stored.
                // Silent sends only notify the listener.
                if (showProgress && !isUnsent) {
                    Globals.saveLocally(context, questions, bmp, cheatingBmp, audio, school_name, school_id, emis);
                    showErrorDialog("Test post unsuccessful. Test saved locally.");
                } else if (showProgress && isUnsent) {
                    message = "Test post unsuccessful";
                }

                if (unsentOnCompleteListener != null)
                    unsentOnCompleteListener.onUnsentComplete(false, unsentRowPosition, message);
            }

        } catch (Exception e) {
            // This repeats the no-reply handling for JSON failures and for exceptions thrown
            // inside the branches.
            e.printStackTrace();
            if (showProgress && isUnsent) {
                message = "Test post unsuccessful";
            } else if (showProgress && !isUnsent) {
                Globals.saveLocally(context, questions, bmp, cheatingBmp, audio, school_name, school_id, emis);
                showErrorDialog("Test post unsuccessful. Test saved locally.");
            }

            if (unsentOnCompleteListener != null)
                unsentOnCompleteListener.onUnsentComplete(false, unsentRowPosition, message);

        } finally {
            // Foreground first-time sends refresh app state on every outcome, success or failure.
            if (showProgress && !isUnsent) {
                Globals.refreshAppState(context);
            }
        }
    }

    /**
     * Walks the enabled providers from last to first and overwrites Globals.location each step. It
     * stops at the first non-null fix, so the value is null if no provider has one; with providers
     * [gps, network], network is tried first.
     */
    private void getLocation() {

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = lm.getProviders(true);

        /* Loop over the providers backwards and stop at the first known location */
        Location l = null;

        for (int i = providers.size() - 1; i >= 0; i--) {
            l = lm.getLastKnownLocation(providers.get(i));
            Globals.location = l;
            if (l != null) break;
        }
        Log.e("location", Globals.location + ";;");

    }

    /**
     * Used for success messages too. The dialog cannot be cancelled, and its OK button casts
     * context to Activity, so context must be an Activity; any exception while building it is
     * printed and no dialog appears.
     */
    public void showErrorDialog(String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getResources().getString(R.string.app_name));
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    Util.startNewMainActivity((Activity) context, SplashActivity.class);
                }
            });
            builder.create();
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Position is the value given to the constructor; message is empty for silent sends.
     */
    public interface UnsentOnCompleteListener {
        void onUnsentComplete(boolean isSuccess, int position, String message);
    }
}

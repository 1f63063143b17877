/*
 * Fetches the question bank for this device behind a non-cancellable progress dialog and stores
 * it. doInBackground puts the raw reply in res. onPostExecute passes it to save, then shows a
 * restart dialog on success or an error dialog otherwise. save marks setup as complete only when
 * the reply's "error" field is "0".
 */
package pitb.lnd.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

import pitb.lnd.util.Constants;
import pitb.lnd.util.Globals;
import pitb.lnd.util.ServerCommunication;
import pitb.lnd.util.Util;

public class SyncDataTask extends AsyncTask<Void, Void, Void> {

    private ProgressDialog dialog;
    private Context context;
    private String res;

    public SyncDataTask(Context context) {

        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        try {
            dialog = new ProgressDialog(context);
            dialog.setCancelable(false);
            dialog.setMessage("Syncing question bank, please wait...");
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {

        // The device id is appended directly to the service address, so the server picks the
        // question bank per device.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String device_id = telephonyManager.getDeviceId();
        res = ServerCommunication.fetchData(Constants.SYNC_QUESTIONS_SERVICE + device_id);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        // A null reply means the fetch returned nothing; it is reported the same way as a rejected
        // reply.
        if (res != null) {
            if (save(res)) {
                Util.showRestartDialog(context, "Data synced successfully. App will be restarted.");
            } else {
                Util.showErrorDialog(context, "Sync unsuccessful.");
            }
        } else {
            Util.showErrorDialog(context, "Sync unsuccessful.");
        }
        // The try also covers a null dialog left by a failed onPreExecute.
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when "error" is exactly "0". It then sets the setup flag and stores the
     * whole reply string as the dictionary; bad JSON or a missing key returns false.
     */
    public boolean save(String res)
    {
        try {

            if (new JSONObject(res).getString("error").equals("0"))
            {
                Globals.setSetupComplete(context, true);
                Globals.setDictionary(context, res);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}

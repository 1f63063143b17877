/*
 * Listens for connectivity broadcasts. When the active network is mobile or Wi-Fi, it calls
 * Globals.sendUnsentData once and then sets Globals.visited, so later broadcasts skip the send
 * while that flag stays true.
 */
package pitb.lnd.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {

        String status = "";
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // This is null when no network is active, and in that case nothing is sent.
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {

                if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE
                        || activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {

                    status = activeNetwork.getType() + "";
                    Log.e("status", status + ";;" + Globals.visited);
                    if (!Globals.visited) {
                        Globals.sendUnsentData(context);
                        Globals.visited = true;
                    }
                }
            }
        }
    }
}

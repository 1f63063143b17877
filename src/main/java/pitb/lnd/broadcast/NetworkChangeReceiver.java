/*
 * Sends the locally queued submissions that were not delivered once connectivity returns. On a
 * connectivity broadcast with a network available, onReceive checks that rows are queued and none
 * is marked sending, then hands the first row to sendUnsentRecord. That method flags the row
 * sending and posts its JSON as a SubmissionPayload. On a true status it stores the next sync
 * date, marks the school visited, deletes the row and recurses on the next row. The list loaded in
 * onReceive is kept in a field so each success callback can remove its row and find the next.
 */
package pitb.lnd.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.google.gson.Gson;

import java.util.List;

import pitb.lnd.dto.request.SubmissionPayload;
import pitb.lnd.dto.parse.AppSettings;
import pitb.lnd.dto.parse.School;
import pitb.lnd.dto.parse.Unsent;
import pitb.lnd.dto.response.BaseResponse;
import pitb.lnd.event.EventBus;
import pitb.lnd.event.EventChannel;
import pitb.lnd.event.EventType;
import pitb.lnd.network.ApiClient;
import pitb.lnd.network.ApiService;
import pitb.lnd.network.ServerConfig;
import pitb.lnd.network.SyncCallback;
import pitb.lnd.network.SyncListener;
import pitb.lnd.util.AppUtils;
import pitb.lnd.util.Constants;
import pitb.lnd.util.NetworkUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Snapshot of all queued rows taken in onReceive; sendUnsentRecord always works on index 0,
     * and each delivered row is removed so the next head is the next row to send.
     */
    private List<Unsent> unsentList;

    public void onReceive(Context context, Intent intent) {

        // The action is compared by calling equals on it, so this receiver expects every delivered
        // intent to carry an action.
        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) && NetworkUtils.isNetworkAvailable(context)) {
            // if connected to network and there are records in unsent table, send those records,
            // unless one of them is still on its way from an earlier broadcast
            if (Unsent.count(Unsent.class) > 0 && Unsent.count(Unsent.class, "sending = ?", new String[]{"1"}) == 0) {
                // Tells the unsent screen, over the CLOSE_UNSENT channel, to close before sending
                // starts; no payload is attached.
                EventBus.getInstance().dispatch(EventChannel.CLOSE_UNSENT, EventType.CLOSE_SCREEN_UNSENT, null);
                unsentList = Unsent.listAll(Unsent.class);
                // Only the head row is sent here; the rest follow one at a time from the success
                // callback. With three rows, row 0 is sent now, and rows 1 and 2 only after each
                // earlier one gets a true status.
                sendUnsentRecord(new Gson().fromJson(unsentList.get(0).getJsonData(), SubmissionPayload.class), unsentList.get(0), context);

            }
        }
    }

    /**
     * synchronized on this receiver instance. The request is asynchronous, so the lock covers only
     * building and enqueueing it, not the callbacks.
     */
    private synchronized void sendUnsentRecord(SubmissionPayload payload, final Unsent unsent, final Context context) {


        try {
            EventBus.getInstance().dispatch(EventChannel.CLOSE_UNSENT, EventType.CLOSE_SCREEN_UNSENT, null);
            Log.e("THERE BROADCAST", "THERE BROADCAST");

            EventBus.getInstance().dispatch(EventChannel.CLOSE_UNSENT, EventType.CLOSE_SCREEN_UNSENT, null);

            ApiService apiService = new ApiClient().getService();
            // Saved before enqueueing so the sending = 1 check in onReceive blocks a second pass
            // while this request is in flight; every callback path clears the flag again or
            // deletes the row.
            unsent.setSending(true);
            unsent.save();
            (Constants.useFixedDeviceId
                    ? apiService.postConductedTest(AppUtils.getRequestHeaders(context), ServerConfig.baseUrl + "save_answers_live", payload)
                    : apiService.postConductedTest(AppUtils.getRequestHeaders(context), ServerConfig.baseUrl + "save_answers_live", payload))
                    .enqueue(new SyncCallback<>(new SyncListener() {
                @Override
                public void onSuccess(BaseResponse response) {
                    // Only a true status counts as delivered. A false status neither deletes the
                    // row nor sends the next one; it only marks the row not sending.
                    if (response.isStatus()) {
                        // The next sync date is stored only when the response carries a non-blank
                        // value and an AppSettings row exists.
                        if (response.getNextSyncDate() != null && response.getNextSyncDate().trim().length() > 0) {
                            AppSettings md = AppSettings.first(AppSettings.class);
                            if (md != null) {
                                md.setNextSyncDate(response.getNextSyncDate());
                                md.save();
                            }
                        }
                        // Looks up the school by the id carried in the payload and marks it
                        // visited; get(0) expects at least one School row with that id.
                        School school = School.find(School.class, "school_id=?", School.find(School.class, "school_id=?", payload.getData().getSchool().getSchoolId()).get(0).getSchoolId()).get(0);
                        school.setIsVisited(1);
                        school.save();


                        // Removing the row from the shared list first makes index 0 hold the next
                        // row to send.
                        unsentList.remove(unsent);
                        unsent.setSending(false);
                        unsent.delete();

                        // Continues only while a network is available; otherwise the remaining
                        // rows stay in the table for a later connectivity broadcast.
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            if (unsentList.size() > 0) {
                                sendUnsentRecord(new Gson().fromJson(unsentList.get(0).getJsonData(), SubmissionPayload.class), unsentList.get(0), context);
                            }
                        }
                    } else {
                        unsent.setSending(false);
                        unsent.save();
                    }
                }

                @Override
                public void onError(BaseResponse response) {
                    // On an error the row stays in the table with its flag cleared, so the next
                    // connectivity broadcast retries it as part of the full queue.
                    unsent.setSending(false);
                    unsent.save();
                }
            }, 10000, context));

        } catch (Exception ex) {
            // Exceptions raised while the request is built and enqueued are printed and swallowed.
            ex.printStackTrace();
        }

    }
}

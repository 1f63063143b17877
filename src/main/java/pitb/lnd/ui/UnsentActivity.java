/*
 * Lists the submissions stored locally as Unsent records and lets the user resend each one.
 * onCreate binds the views and loads every stored record; if there are none, a message is shown
 * and the screen closes. A send tap from the adapter (onSend) parses the record's stored JSON into
 * a SubmissionPayload and posts it. On a true status it saves the next sync date, marks the school
 * visited, and removes and deletes the record; otherwise the record stays. While resumed it
 * listens on the CLOSE_UNSENT channel so the screen can be closed by an event.
 */
package pitb.lnd.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import pitb.lnd.R;
import pitb.lnd.adapter.UnsentAdapter;
import pitb.lnd.base.BaseActivity;
import pitb.lnd.dto.parse.AppSettings;
import pitb.lnd.dto.parse.School;
import pitb.lnd.dto.parse.Unsent;
import pitb.lnd.dto.request.SubmissionPayload;
import pitb.lnd.dto.response.BaseResponse;
import pitb.lnd.event.ChannelListener;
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

public class UnsentActivity extends BaseActivity implements UnsentAdapter.OnSendClickListener, ChannelListener {

    /**
     * Created only when at least one record exists, so every send callback, which comes from one
     * of its rows, finds it set.
     */
    private UnsentAdapter adapter;
    private ListView unsentList;
    private TextView noDataText;

    /**
     * The same list instance is handed to the adapter, so removing an element and calling
     * notifyDataSetChanged removes that row on screen.
     */
    private ArrayList<Unsent> unsentItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unsent);
        // Any exception from binding or loading is printed and the activity stays open with
        // whatever state it reached.
        try {
            bindViews();
            showUnsentData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means close events reach this screen only
        // while it is in the foreground.
        EventBus.getInstance().register(this, EventChannel.CLOSE_UNSENT);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getInstance().unregister(this, EventChannel.CLOSE_UNSENT);
    }

    private void showUnsentData() {
        loadUnsentData();

        // Example: with zero stored records the list is hidden, the empty text is shown, a type 2
        // message appears and finish() closes the screen from onCreate.
        if(unsentItems.size() >  0){
            unsentList.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);

            adapter = new UnsentAdapter(context, unsentItems, this);
            unsentList.setAdapter(adapter);
        }else {
            unsentList.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
            showMessage(getResources().getString(R.string.no_unsent_data), 2);

            finish();
        }

    }

    private void loadUnsentData() {
        // The cast requires listAll to return an ArrayList; a ClassCastException would end up in
        // onCreate's catch.
        unsentItems = (ArrayList<Unsent>) Unsent.listAll(Unsent.class);
    }

    private void bindViews(){
        unsentList = findViewById(R.id.lv_unsent);
        noDataText = findViewById(R.id.tv_no_data);
    }

    @Override
    public void onSend(Unsent item, final int position, View view) {
        // When offline, only a message is shown; the record and its button are left as they were.
        if (NetworkUtils.isNetworkAvailable(this)) {
            // The stored string must be JSON for a SubmissionPayload; its school id is used again
            // on success.
            SubmissionPayload payload = new Gson().fromJson(item.getJsonData(), SubmissionPayload.class);
            submitTest(payload, item, view);
        } else {
            showMessage(getResources().getString(R.string.internet_not_available_try_again), 2);
        }
    }

    private synchronized void submitTest(final SubmissionPayload payload, final Unsent unsent, final View view) {
        // The tapped button is disabled while this request runs, so the same record is not posted
        // twice from it; a record that stays is enabled again.
        view.setEnabled(false);
        // Both callbacks dismiss this dialog if it is still set.
        showProgress("Submitting your conducted school test...");

        try {
            ApiService service = new ApiClient().getService();

            // Both branches send the same request
            (Constants.useFixedDeviceId
                    ? service.postConductedTest(AppUtils.getRequestHeaders(context), ServerConfig.baseUrl + "save_answers_live", payload)
                    : service.postConductedTest(AppUtils.getRequestHeaders(context), ServerConfig.baseUrl + "save_answers_live", payload))
                    .enqueue(new SyncCallback<>(new SyncListener() {
                @Override
                public void onSuccess(BaseResponse response) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    // A false status re-enables the button and shows the server's message, so the
                    // record stays in the list and in the store for another try.
                    if (response.isStatus()) {
                        // The next sync date is stored only when it is non-blank and an
                        // AppSettings row already exists.
                        if (response.getNextSyncDate() != null && response.getNextSyncDate().trim().length() > 0) {
                            AppSettings settings = AppSettings.first(AppSettings.class);

                            if (settings != null) {
                                settings.setNextSyncDate(response.getNextSyncDate());
                                settings.save();
                            }
                        }

                        showMessage(response.getMessage(), 1);

                        // get(0) requires a stored School whose school_id matches the payload's
                        // school id; that row is marked visited.
                        School school = School.find(School.class, "school_id=?",
                                School.find(School.class, "school_id=?", payload.getData().getSchool().getSchoolId()).get(0).getSchoolId()).get(0);
                        school.setIsVisited(1);
                        school.save();

                        unsentItems.remove(unsent);
                        adapter.notifyDataSetChanged();

                        unsent.setSending(false);
                        // Deleting the row keeps loadUnsentData from showing this record again.
                        unsent.delete();

                        // Sending the last record closes the screen, as the empty case in
                        // showUnsentData does.
                        if (unsentItems.size() == 0)
                            finish();
                    } else {
                        view.setEnabled(true);
                        showMessage(response.getMessage(), 2);
                    }
                }

                @Override
                public void onError(BaseResponse response) {
                    // On error the sending flag is cleared and the record is saved, so it stays
                    // available for a retry.
                    unsent.setSending(false);
                    unsent.save();
                    view.setEnabled(true);

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    showMessage(response.getMessage(), 3);
                }
            }, 10000, context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEvent(EventChannel channel, EventType event, Bundle extras) {
        // Only CLOSE_SCREEN_UNSENT on the CLOSE_UNSENT channel closes the screen; any other event
        // is ignored.
        if(channel == EventChannel.CLOSE_UNSENT && event == EventType.CLOSE_SCREEN_UNSENT)
            finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing the dialog makes a callback that arrives after destruction skip the dismiss,
        // because both callbacks check for null first.
        progressDialog = null;
    }
}

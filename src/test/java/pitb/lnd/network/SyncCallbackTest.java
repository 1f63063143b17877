/*
 * Sends sync calls through the real Retrofit client and checks what SyncCallback reports to a
 * SyncListener. reportingTo turns each onSuccess or onError into a string in a list, so reports
 * can be compared in order. The shared errors list collects the main listener's reports. Calls
 * complete asynchronously, so each test waits on the list size before asserting.
 */
package pitb.lnd.network;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import pitb.lnd.AppTestBase;
import pitb.lnd.dto.response.BaseResponse;
import pitb.lnd.util.AppUtils;
import retrofit2.Call;

import static org.junit.Assert.assertEquals;

/**
 * SyncCallback's error paths: an HTTP error gives its reason, a failed connection or a server that
 * never answers a fixed message, a cancelled call nothing.
 */
public class SyncCallbackTest extends AppTestBase {
    private final List<String> errors = new ArrayList<>();
    private final SyncListener listener = reportingTo(errors);

    private static SyncListener reportingTo(List<String> reports) {
        return new SyncListener() {
            public void onSuccess(BaseResponse response) {
                reports.add("success");
            }

            public void onError(BaseResponse errorResponse) {
                reports.add(errorResponse.getMessage());
            }
        };
    }

    @Test
    public void httpErrorAndConnectionFailureReachOnError() {
        ApiService api = new ApiClient().getService();
        // An unknown path on the running server returns an HTTP error, and onError carries its
        // reason phrase: Not Found.
        api.sync(AppUtils.getRequestHeaders(app()), ServerConfig.baseUrl + "unknown", AppUtils.buildRequestInfo(app()))
                .enqueue(new SyncCallback<>(listener, 10002, app()));
        await(() -> errors.size() == 1);
        // With the server stopped the connection fails, which gives the fixed network message.
        server.stop();
        api.sync(AppUtils.getRequestHeaders(app()), ServerConfig.baseUrl + "sync_questions_live", AppUtils.buildRequestInfo(app()))
                .enqueue(new SyncCallback<>(listener, 10002, app()));
        await(() -> errors.size() == 2);
        assertEquals("Not Found", errors.get(0));
        assertEquals("Network is not available, please check your device network and try again.", errors.get(1));
    }

    @Test
    public void silentServerTimesOutAndCancelledCallReportsNothing() throws Exception {
        // A ServerSocket bound to a free port lets the connection open but never sends a reply, so
        // the call can only end by timing out.
        try (ServerSocket silent = new ServerSocket(0)) {
            // baseUrl is a static field; the test points it at the listening port, and both calls
            // below build their full URL from it.
            ServerConfig.baseUrl = "http://localhost:" + silent.getLocalPort() + "/lnd/";
            ApiService api = new ApiClient().getService();
            Call<?> cancelled = api.sync(AppUtils.getRequestHeaders(app()), ServerConfig.baseUrl + "sync_questions_live", AppUtils.buildRequestInfo(app()));
            List<String> cancelledReports = new ArrayList<>();
            cancelled.enqueue(new SyncCallback<>(reportingTo(cancelledReports), 10002, app()));
            // The call is cancelled right after enqueue, and its listener must get nothing at all,
            // not even an error.
            cancelled.cancel();
            api.sync(AppUtils.getRequestHeaders(app()), ServerConfig.baseUrl + "sync_questions_live", AppUtils.buildRequestInfo(app()))
                    .enqueue(new SyncCallback<>(listener, 10002, app()));
            await(() -> errors.size() == 1);
            // Only the timed-out call reports, and it uses the same message as a failed
            // connection.
            assertEquals("[Network is not available, please check your device network and try again.]", errors.toString());
            assertEquals("[]", cancelledReports.toString());
        }
    }
}

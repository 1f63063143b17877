package pitb.lnd.network;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import pitb.lnd.AppTestBase;
import pitb.lnd.dto.response.BaseResponse;
import pitb.lnd.util.AppUtils;

import static org.junit.Assert.assertEquals;

/** SyncCallback's error paths: an HTTP error gives its reason, a failed connection a fixed message. */
public class SyncCallbackTest extends AppTestBase {

    @Test
    public void httpErrorAndConnectionFailureReachOnError() {
        List<String> errors = new ArrayList<>();
        SyncListener listener = new SyncListener() {
            public void onSuccess(BaseResponse response) {
                errors.add("success");
            }

            public void onError(BaseResponse errorResponse) {
                errors.add(errorResponse.getMessage());
            }
        };
        ApiService api = new ApiClient().getService();
        api.sync(AppUtils.getRequestHeaders(app()), ServerConfig.baseUrl + "unknown", AppUtils.buildRequestInfo(app()))
                .enqueue(new SyncCallback<>(listener, 10002, app()));
        await(() -> errors.size() == 1);
        server.stop();
        api.sync(AppUtils.getRequestHeaders(app()), ServerConfig.baseUrl + "sync_questions_live", AppUtils.buildRequestInfo(app()))
                .enqueue(new SyncCallback<>(listener, 10002, app()));
        await(() -> errors.size() == 2);
        assertEquals("Not Found", errors.get(0));
        assertEquals("Network is not available, please check your device network and try again.", errors.get(1));
    }
}

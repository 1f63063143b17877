/*
 * Receives the outcome of a SyncCallback; both methods get a BaseResponse that carries the request
 * code of the call.
 */
package pitb.lnd.network;

import pitb.lnd.dto.response.BaseResponse;

public interface SyncListener {
    void onSuccess(BaseResponse response);

    void onError(BaseResponse errorResponse);
}

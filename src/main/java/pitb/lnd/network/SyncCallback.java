/*
 * Adapts Retrofit's callback to a SyncListener. A successful response with a body is cast to
 * BaseResponse, tagged with the request code and passed to onSuccess. HTTP errors, empty bodies
 * and transport failures are each turned into a new BaseResponse for onError, and a cancelled call
 * reports nothing.
 */
package pitb.lnd.network;

import android.content.Context;

import java.io.IOException;

import javax.net.ssl.SSLHandshakeException;

import pitb.lnd.dto.response.BaseResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback is used as a raw type, so T plays no part; any body is cast to BaseResponse, and a
 * service return type that does not extend it fails that cast.
 */
public class SyncCallback<T> implements Callback {
    private SyncListener listener;
    private Context context;
    /**
     * Copied into every response handed to the listener, so one listener serving several calls can
     * tell them apart (the splash sync uses 10002).
     */
    private int requestCode;

    public SyncCallback(SyncListener listener, int requestCode, Context context) {
        this.context = context;
        this.listener = listener;
        this.requestCode = requestCode;
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (call.isCanceled())
            return;
        if (response.isSuccessful()) {
            if (response.body() != null) {
                final BaseResponse baseResponse = (BaseResponse) response.body();
                baseResponse.setRequestCode(requestCode);
                listener.onSuccess(baseResponse);
            } else {
                notifyError(response.raw().message());
            }
        } else {
            // For a non-2xx status the HTTP reason phrase from the raw response becomes the
            // message.
            notifyError(response.raw().message());
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        if (call.isCanceled())
            return;
        BaseResponse baseResponse = new BaseResponse();
        baseResponse.setRequestCode(requestCode);
        baseResponse.setError(t);
        // Network and TLS handshake failures get one fixed, readable message; any other throwable
        // passes on its own localized message, which may be null, and the throwable itself is kept
        // through setError.
        if (t instanceof IOException || t instanceof SSLHandshakeException) {
            baseResponse.setMessage("Network is not available, please check your device network and try again.");
        } else {
            baseResponse.setMessage(t.getLocalizedMessage());
        }
        listener.onError(baseResponse);
    }

    /**
     * Builds an error response with no Throwable set, just the request code and message.
     */
    public void notifyError(String message) {
        BaseResponse baseResponse = new BaseResponse();
        baseResponse.setRequestCode(requestCode);
        baseResponse.setMessage(message);
        listener.onError(baseResponse);
    }
}

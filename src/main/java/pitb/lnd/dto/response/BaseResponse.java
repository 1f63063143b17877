/*
 * Shared status part of server responses, giving status code, success flag, message and next sync
 * date, plus an error and request code set on the client side.
 */
package pitb.lnd.dto.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Base response for extending child <p/>
 */
public class BaseResponse implements Serializable {


    @SerializedName("status_code")
    @Expose
    private long statusCode;
    @SerializedName("status")
    @Expose
    private boolean status;
    @SerializedName("message")
    @Expose
    private String message;


    @SerializedName("next_sync_date")
    @Expose
    private String nextSyncDate;

    private Throwable error;


    @SerializedName("request_code")
    @Expose
    private int requestCode;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isStatus() {
        return status;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setError(Throwable error) {
        this.error = error;
    }


    public long getStatusCode() {
        return statusCode;
    }

    public String getNextSyncDate() {
        return nextSyncDate;
    }
}

/*
 * Carries device and app details attached to an outgoing request: user id, app version, date,
 * source, IMEI and location, all as strings.
 */
package pitb.lnd.dto.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Individual app details main using in payload.
 */
public class AppDetail {

    @SerializedName("user_id")
    @Expose
    private String userId;
    @SerializedName("app_version")
    @Expose
    private String appVersion;

    @SerializedName("date_time")
    @Expose
    private String dateTime;
    @SerializedName("source")
    @Expose
    private String source;
    @SerializedName("imei_number")
    @Expose
    private String imeiNumber;
    @SerializedName("location")
    @Expose
    private String location;

    /**
     * Only setters exist, so the object is filled by the caller and read back solely through Gson
     * serialization; unset fields stay null and Gson omits them by default.
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setImeiNumber(String imeiNumber) {
        this.imeiNumber = imeiNumber;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

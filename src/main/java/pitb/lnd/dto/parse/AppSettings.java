/*
 * Holds the settings block that Gson reads from the server's JSON and that Sugar ORM can store as
 * a table row, with each field bound to the snake_case key in its @SerializedName.
 */
package pitb.lnd.dto.parse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

/**
 * Saves app settings data for application.
 */
public class AppSettings extends SugarRecord {

    /**
     * Kept as an int, so if the key is absent the value stays 0 rather than null.
     */
    @SerializedName("total_students_no")
    @Expose
    private int totalStudentsNo;
    /**
     * Held as a plain string; nothing here parses or checks its date format.
     */
    @SerializedName("next_sync_date")
    @Expose
    private String nextSyncDate;
    @SerializedName("app_version")
    @Expose
    private String appVersion;
    @SerializedName("input_type")
    @Expose
    private String inputType;


    public int getTotalStudentsNo() {
        return totalStudentsNo;
    }

    public void setTotalStudentsNo(int totalStudentsNo) {
        this.totalStudentsNo = totalStudentsNo;
    }

    public String getNextSyncDate() {
        return nextSyncDate;
    }

    public void setNextSyncDate(String nextSyncDate) {
        this.nextSyncDate = nextSyncDate;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }
}

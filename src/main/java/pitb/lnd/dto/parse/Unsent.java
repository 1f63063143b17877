/*
 * Keeps one pending submission as a Sugar ORM row: the JSON body, the URL it is meant for, two
 * identifying tags, a date string and a sending flag.
 */
package pitb.lnd.dto.parse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

/**
 * Holds a submission that has not been sent yet.
 */
public class Unsent extends SugarRecord {

    @Expose
    @SerializedName("tag")
    private String tag;
    /**
     * The body is stored already serialized as a string, so this row keeps no link to the objects
     * it was built from.
     */
    @Expose
    @SerializedName("json_data")
    private String jsonData;
    @Expose
    @SerializedName("submit_url")
    private String submitUrl;
    @Expose
    @SerializedName("date_time")
    private String dateTime;
    @Expose
    @SerializedName("tag_emis")
    private String tagEMIS;

    /**
     * Starts false on a new object; because it is persisted, a row saved while true stays marked
     * that way until it is set back and saved again.
     */
    @Expose
    @SerializedName("sending")
    private boolean sending = false;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public String getSubmitUrl() {
        return submitUrl;
    }

    public void setSubmitUrl(String submitUrl) {
        this.submitUrl = submitUrl;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getTagEMIS() {
        return tagEMIS;
    }

    public void setTagEMIS(String tagEMIS) {
        this.tagEMIS = tagEMIS;
    }

    public boolean isSending() {
        return sending;
    }

    public void setSending(boolean sending) {
        this.sending = sending;
    }
}

/*
 * Wraps the app details and one school's data into the data object of a submission; appDetail has
 * no getter and reaches the server only through serialization.
 */
package pitb.lnd.dto.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Payload's data json.
 */
public class RequestPayload {

    @SerializedName("app_detail")
    @Expose
    private AppDetail appDetail;
    @SerializedName("school")
    @Expose
    private SchoolInfo school;


    public void setAppDetail(AppDetail appDetail) {
        this.appDetail = appDetail;
    }

    public SchoolInfo getSchool() {
        return school;
    }

    public void setSchool(SchoolInfo school) {
        this.school = school;
    }
}

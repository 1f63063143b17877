/*
 * Holds a user's details from the sync response, stored through Sugar ORM: id, name, device IMEI,
 * counts of schools assigned and visited, and an anti-cheating switch.
 */
package pitb.lnd.dto.parse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

/**
 * User holds current user's information, school visited by this user etc.
 */
public class User extends SugarRecord {

    /**
     * The id is an int here, whereas AppDetail carries user_id as a String, so it has to be
     * converted when copied across.
     */
    @SerializedName("user_id")
    @Expose
    private int userId;

    @SerializedName("user_name")
    @Expose
    private String userName;

    /**
     * Both school counts are ints; nothing here checks that visited stays at or below assigned.
     */
    @SerializedName("total_schools_visited")
    @Expose
    private int totalSchoolsVisited;

    @SerializedName("user_imei")
    @Expose
    private String userImei;

    /**
     * The field name differs from the JSON key is_cheating_measure_enabled and Gson goes by the
     * annotation; it is an int flag, and an absent key leaves 0.
     */
    @SerializedName("is_cheating_measure_enabled")
    @Expose
    private int isCheatingMeasureEnable;

    @SerializedName("total_schools_assigned")
    @Expose
    private int totalSchoolsAssigned;

    public int getTotalSchoolsAssigned() {
        return totalSchoolsAssigned;
    }

    public void setTotalSchoolsAssigned(int totalSchoolsAssigned) {
        this.totalSchoolsAssigned = totalSchoolsAssigned;
    }

    public int getIsCheatingMeasureEnable() {
        return isCheatingMeasureEnable;
    }

    public void setIsCheatingMeasureEnable(int isCheatingMeasureEnable) {
        this.isCheatingMeasureEnable = isCheatingMeasureEnable;
    }

    public int getTotalSchoolsVisited() {
        return totalSchoolsVisited;
    }

    public void setTotalSchoolsVisited(int totalSchoolsVisited) {
        this.totalSchoolsVisited = totalSchoolsVisited;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserImei() {
        return userImei;
    }

    public void setUserImei(String userImei) {
        this.userImei = userImei;
    }
}

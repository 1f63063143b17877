/*
 * Describes one school as sent by the server and stored by Sugar ORM, carrying its id, names in
 * two languages, EMIS code, assignment category, week and a visit flag.
 */
package pitb.lnd.dto.parse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * School information holder model.
 */
public class School extends SugarRecord implements Serializable {

    @SerializedName("school_id")
    @Expose
    private String schoolId;
    @Expose(serialize = false)
    @SerializedName("school_name")
    private String schoolName;
    @Expose(serialize = false)
    @SerializedName("school_name_ur")
    private String schoolNameUr;
    @SerializedName("emis_code")
    @Expose
    private String emisCode;

    @SerializedName("assignment_category")
    @Expose
    private String assignmentCategory;
    /**
     * Week is text, not a number, so no range is enforced.
     */
    @SerializedName("week")
    @Expose
    private String week;
    /**
     * Stored as an int rather than a boolean, so any integer the server sends is kept as is; a
     * missing key leaves 0.
     */
    @Expose
    @SerializedName("is_visited")
    private int isVisited;

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getEmisCode() {
        return emisCode;
    }

    public void setEmisCode(String emisCode) {
        this.emisCode = emisCode;
    }

    public String getAssignmentCategory() {
        return assignmentCategory;
    }

    public void setAssignmentCategory(String assignmentCategory) {
        this.assignmentCategory = assignmentCategory;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public int getIsVisited() {
        return isVisited;
    }

    public void setIsVisited(int isVisited) {
        this.isVisited = isVisited;
    }

    public String getSchoolNameUr() {
        return schoolNameUr;
    }

    public void setSchoolNameUr(String schoolNameUr) {
        this.schoolNameUr = schoolNameUr;
    }
}

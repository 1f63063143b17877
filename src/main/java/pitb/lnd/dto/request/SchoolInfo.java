/*
 * Describes one school in an outgoing submission, holding its ids and name plus the list of
 * student records whose answers are being sent.
 */
package pitb.lnd.dto.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * School's information as per api
 */
public class SchoolInfo {

    @SerializedName("school_id")
    @Expose
    private String schoolId;
    @SerializedName("school_name")
    @Expose
    private String schoolName;
    @SerializedName("emis_code")
    @Expose
    private String emisCode;
    /**
     * Starts null; if no list is set, Gson leaves the students key out of the JSON by default
     * rather than sending an empty array, so set an empty list when an explicit empty array is
     * wanted.
     */
    @SerializedName("students")
    @Expose
    private List<StudentRecord> students = null;

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getEmisCode() {
        return emisCode;
    }

    public void setEmisCode(String emisCode) {
        this.emisCode = emisCode;
    }

    public List<StudentRecord> getStudents() {
        return students;
    }

    public void setStudents(List<StudentRecord> students) {
        this.students = students;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }
}

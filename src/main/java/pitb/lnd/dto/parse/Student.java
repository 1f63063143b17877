/*
 * Represents one student as received from the server and kept by Sugar ORM, pairing id and names
 * with two progress flags and a school id that uses the same school_id key as School.
 */
package pitb.lnd.dto.parse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * <a>Student model will be used to hold student's data.</a>
 */
public class Student extends SugarRecord implements Serializable {

    @SerializedName("student_id")
    @Expose
    private String studentId;
    @SerializedName("student_name")
    @Expose
    private String studentName;
    /**
     * isFilled and isSent are booleans that start false; both are exposed, so their current local
     * state is also written out whenever a Student is serialized.
     */
    @SerializedName("is_filled")
    @Expose
    private boolean isFilled;

    @SerializedName("is_sent")
    @Expose
    private boolean isSent;

    @SerializedName("school_id")
    @Expose
    private String schoolId;

    /**
     * Held as a plain string with no format check.
     */
    @SerializedName("student_image")
    @Expose
    private String studentImage;

    @Expose
    @SerializedName("student_name_ur")
    private String studentNameUr;

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }


    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public boolean isFilled() {
        return isFilled;
    }

    public void setFilled(boolean filled) {
        isFilled = filled;
    }

    public boolean isSent() {
        return isSent;
    }

    public void setSent(boolean sent) {
        isSent = sent;
    }

    public String getStudentImage() {
        return studentImage;
    }

    public void setStudentImage(String studentImage) {
        this.studentImage = studentImage;
    }

    public String getStudentNameUr() {
        return studentNameUr;
    }

    public void setStudentNameUr(String studentNameUr) {
        this.studentNameUr = studentNameUr;
    }
}

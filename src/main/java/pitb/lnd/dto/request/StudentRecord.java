/*
 * Pairs a student number with that student's answered questions for a submission; when Gson
 * honours @Expose, Question's deserialize-only fields keep base64 files out of the resulting JSON.
 */
package pitb.lnd.dto.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import pitb.lnd.dto.parse.Question;

/**
 * Student's record in a submission
 */
public class StudentRecord implements Serializable {

    @SerializedName("student_no")
    @Expose
    private String studentNo;
    @SerializedName("questions")
    @Expose
    private List<Question> questions = null;


    public void setStudentNo(String studentNo) {
        this.studentNo = studentNo;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }
}

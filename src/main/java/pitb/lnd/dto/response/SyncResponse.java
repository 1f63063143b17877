/*
 * Full result of a sync call, adding to the inherited status fields the user, app settings, and
 * lists of schools, questions, grades and subjects, each bound to its JSON key.
 */
package pitb.lnd.dto.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import pitb.lnd.dto.parse.AppSettings;
import pitb.lnd.dto.parse.GradesList;
import pitb.lnd.dto.parse.Question;
import pitb.lnd.dto.parse.School;
import pitb.lnd.dto.parse.SubjectsList;
import pitb.lnd.dto.parse.User;

/**
 * Top-level response object.
 */
public class SyncResponse extends BaseResponse {

    /**
     * user and appSettings are single objects and are null when their key is absent.
     */
    @SerializedName("user")
    @Expose
    private User user;
    @SerializedName("app_settings")
    @Expose
    private AppSettings appSettings;
    /**
     * Lists start null and stay null when their key is missing from the JSON, so callers should
     * check for null, not just empty, before iterating.
     */
    @SerializedName("school_list")
    @Expose
    private List<School> schoolList = null;
    @SerializedName("questions")
    @Expose
    private List<Question> questions = null;
    @SerializedName("grades_list")
    @Expose
    private List<GradesList> gradesList = null;
    @SerializedName("subjects_list")
    @Expose
    private List<SubjectsList> subjectsList = null;

    public User getUser() {
        return user;
    }

    public AppSettings getAppSettings() {
        return appSettings;
    }

    public List<School> getSchoolList() {
        return schoolList;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    public List<GradesList> getGradesList() {
        return gradesList;
    }

    public List<SubjectsList> getSubjectsList() {
        return subjectsList;
    }
}

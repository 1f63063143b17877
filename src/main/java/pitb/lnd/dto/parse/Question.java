/*
 * Models one test question as Gson reads it from the sync JSON and as Sugar ORM stores it, and the
 * same class is used inside StudentRecord when answers are sent back. Every field is a string,
 * including ids, order and level, so no numeric parsing or range checks happen here. When Gson
 * honours @Expose, the serialize = false fields are read in but left out when a Question is
 * written to JSON, which keeps the base64 file data out of outgoing submissions. English text
 * fields each have an Urdu twin bound to its own key.
 */
package pitb.lnd.dto.parse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * This model class is used to save question.
 */
public class Question extends SugarRecord implements Serializable {

    /**
     * These three fields carry the school and student context on each question row; all are plain
     * strings with no format check.
     */
    @SerializedName("emis_code")
    @Expose
    private String emisCode;
    @SerializedName("markaz_id")
    @Expose
    private String markazId;
    @SerializedName("student_no")
    @Expose
    private String studentNo;
    /**
     * Held as text, so a plain string comparison would rank "10" before "2"; numeric ordering
     * needs the value parsed first.
     */
    @SerializedName("question_order")
    @Expose
    private String questionOrder;
    /**
     * The server's question id, kept as its own column apart from the row id that SugarRecord
     * supplies.
     */
    @SerializedName("question_id")
    @Expose
    private String questionId;
    @SerializedName("question_statement")
    @Expose
    private String questionStatement;
    /**
     * Each id travels with its display name, and every one of these names has an Urdu twin further
     * down, so either language can be shown without a separate lookup.
     */
    @SerializedName("subject_id")
    @Expose
    private String subjectId;
    @SerializedName("subject_name")
    @Expose
    private String subjectName;
    @SerializedName("grade_id")
    @Expose
    private String gradeId;
    @SerializedName("grade_name")
    @Expose
    private String gradeName;
    /**
     * SLO and sub-SLO follow the same id-plus-name pattern; this class holds no link from a
     * sub-SLO to its parent beyond both sitting on the same question.
     */
    @SerializedName("slo_id")
    @Expose
    private String sloId;
    @SerializedName("slo_name")
    @Expose
    private String sloName;
    @SerializedName("sub_slo_id")
    @Expose
    private String subSloId;
    @SerializedName("sub_slo_name")
    @Expose
    private String subSloName;
    /**
     * Level is free text; no set of allowed values is enforced here.
     */
    @SerializedName("question_level")
    @Expose
    private String questionLevel;
    @Expose(serialize = false)
    @SerializedName("question_base64_file")
    private String questionBase64File;
    /**
     * The model holds exactly three options, A to C, each with text, a base64 file and an Urdu
     * text; Gson ignores any JSON key that has no matching field.
     */
    @SerializedName("option_a")
    @Expose
    private String optionA;
    @Expose(serialize = false)
    @SerializedName("option_a_base64_file")
    private String optionABase64File;
    @SerializedName("option_b")
    @Expose
    private String optionB;
    @Expose(serialize = false)
    @SerializedName("option_b_base64_file")
    private String optionBBase64File;
    @SerializedName("option_c")
    @Expose
    private String optionC;
    @Expose(serialize = false)
    @SerializedName("option_c_base64_file")
    private String optionCBase64File;
    @SerializedName("question_heading")
    @Expose
    private String questionHeading;
    /**
     * Unlike the file fields, answer is exposed both ways, so whatever value is set here goes out
     * when the question is serialized into a submission.
     */
    @SerializedName("answer")
    @Expose
    private String answer;
    /**
     * Alignment is passed through as text; no allowed values are checked.
     */
    @SerializedName("text_align")
    @Expose
    private String textAlign;


    /**
     * The Urdu keys are not uniform: most end in _urdu but grade_name_ur ends in _ur, so each
     * annotation must match the server's key exactly or that field stays null.
     */
    @SerializedName("question_statement_urdu")
    @Expose
    private String questionStatementUr;
    @SerializedName("subject_name_urdu")
    @Expose
    private String subjectNameUr;
    @SerializedName("grade_name_ur")
    @Expose
    private String gradeNameUr;
    @SerializedName("slo_name_urdu")
    @Expose
    private String sloNameUr;
    @SerializedName("sub_slo_name_urdu")
    @Expose
    private String subSloNameUr;
    /**
     * A string flag rather than a boolean, so its meaning rests on the exact text received and it
     * must be compared as text.
     */
    @SerializedName("is_urdu_statement")
    @Expose
    private String isUrduStatement;
    @SerializedName("option_a_urdu")
    @Expose
    private String optionAUr;
    @SerializedName("option_b_urdu")
    @Expose
    private String optionBUr;
    @SerializedName("option_c_urdu")
    @Expose
    private String optionCUr;
    @SerializedName("question_heading_urdu")
    @Expose
    private String questionHeadingUr;

    /**
     * Kept as unparsed text and exposed in both directions.
     */
    @SerializedName("timestamp")
    @Expose
    private String timestamp;

    /**
     * Shares the school_id key with School and Student, so a stored question can be matched to its
     * school by this value.
     */
    @SerializedName("school_id")
    @Expose
    private String schoolId;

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

    public String getMarkazId() {
        return markazId;
    }

    public void setMarkazId(String markazId) {
        this.markazId = markazId;
    }

    public String getStudentNo() {
        return studentNo;
    }

    public void setStudentNo(String studentNo) {
        this.studentNo = studentNo;
    }

    public String getQuestionOrder() {
        return questionOrder;
    }

    public void setQuestionOrder(String questionOrder) {
        this.questionOrder = questionOrder;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionStatement() {
        return questionStatement;
    }

    public void setQuestionStatement(String questionStatement) {
        this.questionStatement = questionStatement;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public String getSloId() {
        return sloId;
    }

    public void setSloId(String sloId) {
        this.sloId = sloId;
    }

    public String getSloName() {
        return sloName;
    }

    public void setSloName(String sloName) {
        this.sloName = sloName;
    }

    public String getSubSloId() {
        return subSloId;
    }

    public void setSubSloId(String subSloId) {
        this.subSloId = subSloId;
    }

    public String getSubSloName() {
        return subSloName;
    }

    public void setSubSloName(String subSloName) {
        this.subSloName = subSloName;
    }

    public String getQuestionLevel() {
        return questionLevel;
    }

    public void setQuestionLevel(String questionLevel) {
        this.questionLevel = questionLevel;
    }

    /**
     * Returns the base64 text exactly as received; nothing in this class decodes it.
     */
    public String getQuestionBase64File() {
        return questionBase64File;
    }

    public void setQuestionBase64File(String questionBase64File) {
        this.questionBase64File = questionBase64File;
    }

    public String getOptionA() {
        return optionA;
    }

    public void setOptionA(String optionA) {
        this.optionA = optionA;
    }

    public String getOptionB() {
        return optionB;
    }

    public void setOptionB(String optionB) {
        this.optionB = optionB;
    }

    public String getOptionC() {
        return optionC;
    }

    public void setOptionC(String optionC) {
        this.optionC = optionC;
    }

    public String getOptionABase64File() {
        return optionABase64File;
    }

    public void setOptionABase64File(String optionABase64File) {
        this.optionABase64File = optionABase64File;
    }

    public String getOptionBBase64File() {
        return optionBBase64File;
    }

    public void setOptionBBase64File(String optionBBase64File) {
        this.optionBBase64File = optionBBase64File;
    }

    public String getOptionCBase64File() {
        return optionCBase64File;
    }

    public void setOptionCBase64File(String optionCBase64File) {
        this.optionCBase64File = optionCBase64File;
    }

    public String getQuestionHeading() {
        return questionHeading;
    }

    public void setQuestionHeading(String questionHeading) {
        this.questionHeading = questionHeading;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    /**
     * Each Urdu getter returns null when its key was missing from the JSON, so a caller falling
     * back to the English text must check for null.
     */
    public String getQuestionStatementUr() {
        return questionStatementUr;
    }

    public void setQuestionStatementUr(String questionStatementUr) {
        this.questionStatementUr = questionStatementUr;
    }

    public String getSubjectNameUr() {
        return subjectNameUr;
    }

    public void setSubjectNameUr(String subjectNameUr) {
        this.subjectNameUr = subjectNameUr;
    }

    public String getGradeNameUr() {
        return gradeNameUr;
    }

    public void setGradeNameUr(String gradeNameUr) {
        this.gradeNameUr = gradeNameUr;
    }

    public String getSloNameUr() {
        return sloNameUr;
    }

    public void setSloNameUr(String sloNameUr) {
        this.sloNameUr = sloNameUr;
    }

    public String getSubSloNameUr() {
        return subSloNameUr;
    }

    public void setSubSloNameUr(String subSloNameUr) {
        this.subSloNameUr = subSloNameUr;
    }

    public String getOptionAUr() {
        return optionAUr;
    }

    public void setOptionAUr(String optionAUr) {
        this.optionAUr = optionAUr;
    }

    public String getOptionBUr() {
        return optionBUr;
    }

    public void setOptionBUr(String optionBUr) {
        this.optionBUr = optionBUr;
    }

    public String getOptionCUr() {
        return optionCUr;
    }

    public void setOptionCUr(String optionCUr) {
        this.optionCUr = optionCUr;
    }

    public String getQuestionHeadingUr() {
        return questionHeadingUr;
    }

    public void setQuestionHeadingUr(String questionHeadingUr) {
        this.questionHeadingUr = questionHeadingUr;
    }

    public String getIsUrduStatement() {
        return isUrduStatement;
    }

    public void setIsUrduStatement(String isUrduStatement) {
        this.isUrduStatement = isUrduStatement;
    }
}

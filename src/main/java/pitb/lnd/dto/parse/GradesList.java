package pitb.lnd.dto.parse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

/**
 * A grade from the sync, stored once per grade_id.
 */
public class GradesList extends SugarRecord {

    @SerializedName("grade_id")
    @Expose
    private String gradeId;
    @SerializedName("grade_name")
    @Expose
    private String gradeName;

    public String getGradeId() {
        return gradeId;
    }
}

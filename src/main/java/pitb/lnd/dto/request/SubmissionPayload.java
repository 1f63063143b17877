/*
 * Top-level body of a submission: the data object plus audio, image and anti-cheating image
 * strings.
 */
package pitb.lnd.dto.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * send data via this model.
 */
public class SubmissionPayload {


    @SerializedName("data")
    @Expose
    private RequestPayload data;

    /**
     * The three media strings start empty rather than null, so Gson always writes those keys, as
     * empty strings, even when nothing was attached; data, if unset, is left out.
     */
    @SerializedName("audio")
    @Expose
    private String audio = "";

    @SerializedName("image")
    @Expose
    private String image = "";

    @SerializedName("anti_cheating_img")
    @Expose
    private String antiCheatingImg = "";


    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setAntiCheatingImg(String antiCheatingImg) {
        this.antiCheatingImg = antiCheatingImg;
    }

    public RequestPayload getData() {
        return data;
    }

    public void setData(RequestPayload data) {
        this.data = data;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}

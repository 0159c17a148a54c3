/*
 * Video model that maps the id key to stringId and public to publicParameter, since public is a
 * Java keyword. Rate is an int here, with 0 meaning free, and visibility can be read as a boolean
 * or as the text "1" or "0".
 */
package com.talnotec.app.data.models.response.videos;

import com.google.gson.annotations.SerializedName;
import com.talnotec.app.data.models.response.homefeed.User;

public class VideoItem {

    @SerializedName("id")
    private String stringId;
    private int type;
    private String videoUrl;
    private String thumb;
    private float ratio;
    private int rate;
    @SerializedName("public")
    private boolean publicParameter;
    private User owner;

    /**
     * Returns the same value as getStringId; both read the JSON id.
     */
    public String getId() {
        return stringId;
    }

    public String getStringId() {
        return stringId;
    }

    public int getType() {
        return type;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getThumb() {
        return thumb;
    }

    public float getRatio() {
        return ratio;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public boolean videoIsFree() {
        return rate == 0;
    }

    public boolean isPublic() {
        return publicParameter;
    }

    public void setPublicParameter(boolean publicParameter) {
        this.publicParameter = publicParameter;
    }

    /**
     * Encodes visibility as text: true gives "1" and false gives "0".
     */
    public String isPublicAsString() {
        return publicParameter ? "1" : "0";
    }

    public User getOwner() {
        return owner;
    }
}

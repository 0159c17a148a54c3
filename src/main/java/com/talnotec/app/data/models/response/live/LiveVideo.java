/*
 * Live video model parsed from JSON. The visibility flag comes from the public key, and the rate
 * is kept as a string. isFree and isHidden derive the state that other code checks.
 */
package com.talnotec.app.data.models.response.live;

import com.google.gson.annotations.SerializedName;
import com.talnotec.app.data.models.response.homefeed.User;

public class LiveVideo {

    private String id;
    private String title;
    private String rate;  //0 = free, 1 = premium
    /**
     * public is a Java keyword, so the field needs a different name and this mapping.
     */
    @SerializedName("public")
    private boolean publicParameter;
    private String hls;
    private String thumb;
    private float ratio;
    private User owner;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public boolean isFree() {
        // Only the exact string "0" counts as free, so a null rate or any other rate reads as not
        // free.
        return "0".equals(rate);
    }

    public boolean isPublicParameter() {
        return publicParameter;
    }

    public void setPublicParameter(boolean publicParameter) {
        this.publicParameter = publicParameter;
    }

    public boolean isHidden() {
        return !publicParameter;
    }

    public String getHls() {
        return hls;
    }

    public String getThumb() {
        return thumb;
    }

    public float getRatio() {
        return ratio;
    }

    public User getOwner() {
        return owner;
    }
}

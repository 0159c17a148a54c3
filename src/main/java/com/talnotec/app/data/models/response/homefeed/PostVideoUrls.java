/*
 * Holds the different addresses for one video: rtmp, HLS, a static file, YouTube and Vimeo. Any of
 * them may be null. Gson maps the JSON keys "hls", "static", "youtube" and "vimeo" to the renamed
 * fields. Video reaches these through its null-guarded getters and widthSpecificVideoUrl. Only
 * youtubeUrl can be changed after construction, through its setter.
 */
package com.talnotec.app.data.models.response.homefeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PostVideoUrls implements Parcelable {

    private String rtmp;
    @SerializedName("hls")
    private String hlsUrl;
    @SerializedName("static")
    private String staticUrl;
    @SerializedName("youtube")
    private String youtubeUrl;
    @SerializedName("vimeo")
    private String vimeoUrl;

    public PostVideoUrls() {
        // Default constructor
    }

    public String getRtmp() {
        return rtmp;
    }

    public String getHlsUrl() {
        return hlsUrl;
    }

    public String getStaticUrl() {
        return staticUrl;
    }

    public String getYoutubeUrl() {
        return youtubeUrl;
    }

    public String getVimeoUrl() {
        return vimeoUrl;
    }

    public void setYoutubeUrl(String youtubeUrl) {
        this.youtubeUrl = youtubeUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // PostVideoUrls(Parcel) reads these five strings back in the same order. Swapping two
        // lines on one side would silently swap the addresses.
        dest.writeString(this.rtmp);
        dest.writeString(this.hlsUrl);
        dest.writeString(this.staticUrl);
        dest.writeString(this.youtubeUrl);
        dest.writeString(this.vimeoUrl);
    }

    protected PostVideoUrls(Parcel in) {
        this.rtmp = in.readString();
        this.hlsUrl = in.readString();
        this.staticUrl = in.readString();
        this.youtubeUrl = in.readString();
        this.vimeoUrl = in.readString();
    }

    public static final Parcelable.Creator<PostVideoUrls> CREATOR = new Parcelable.Creator<PostVideoUrls>() {
        @Override
        public PostVideoUrls createFromParcel(Parcel source) {
            return new PostVideoUrls(source);
        }

        @Override
        public PostVideoUrls[] newArray(int size) {
            return new PostVideoUrls[size];
        }
    };
}

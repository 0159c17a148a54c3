/*
 * Models one feed video: its id, owner, rate string, public flag, title, address set, thumbnail
 * and aspect ratio. The URL getters forward to PostVideoUrls and return null when the address
 * object is absent. Two deletion signals exist side by side. isContentDeleted means the address
 * object is missing, while the unavailable flag is what Post.isMediaDeleted reads. The object
 * travels as a Parcel, and owner and url are nested Parcelables.
 */
package com.talnotec.app.data.models.response.homefeed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.talnotec.app.utility.UserDetails;
import com.talnotec.app.utility.Utils;
import com.google.gson.annotations.SerializedName;

public class Video implements Parcelable {

    @SerializedName("id")
    public String stringId;
    public User owner;
    public String rate;  //0 = free, 1 = premium
    /**
     * Gson maps the JSON key "public" to this field.
     */
    @SerializedName("public")
    private boolean publicParameter;
    private String title;
    public PostVideoUrls url;
    public String thumb;
    public String thumbUrl;
    public float ratio;
    public boolean unavailable;

    public Video() {
        // Default constructor
    }

    public String getStringId() {
        return stringId;
    }

    public PostVideoUrls getUrl() {
        return url;
    }

    public String getHlsUrl() {
        // Returns null when there is no url object. The RTMP, Vimeo, static and YouTube getters
        // behave the same way.
        return getUrl() != null ? getUrl().getHlsUrl() : null;
    }

    public String getRtmpUrl() {
        return getUrl() != null ? getUrl().getRtmp() : null;
    }

    public String getVimeoUrl() {
        return url != null ? url.getVimeoUrl() : null;
    }

    public String getStaticUrl() {
        return getUrl() != null ? getUrl().getStaticUrl() : null;
    }

    public String getYoutubeUrl() {
        return getUrl() != null ? getUrl().getYoutubeUrl() : null;
    }

    public String getThumb() {
        return thumb;
    }

    public float getRatio() {
        return ratio;
    }

    /**
     * Unlike Photo.getUrl, this does not clamp the width: 100 gives thumb + "&w=100".
     */
    public String getThumb(int width) {
        return thumb + "&w=" + width;
    }

    /**
     * A ratio of 0 gives Infinity. A ratio of 0.5 gives 2.
     */
    public float getTrueRatio() {
        return (1f / ratio);
    }

    /**
     * Compares the owner's role id with the id held by the UserDetails singleton. Both owner and
     * its role id must be non-null here.
     */
    public boolean isOwner() {
        String id = owner.getRoleId();
        return id.equals(UserDetails.getInstance().getId());
    }

    public String getRate() {
        return rate;
    }

    public boolean isPublicParameter() {
        return publicParameter;
    }

    public String getTitle() {
        return title;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Parcelable
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Video(Parcel) constructor must read in this exact order. owner and url are read back
        // using the User and PostVideoUrls class loaders.
        dest.writeString(this.stringId);
        dest.writeParcelable(this.owner, flags);
        dest.writeString(this.rate);
        dest.writeByte(this.publicParameter ? (byte) 1 : (byte) 0);
        dest.writeString(this.title);
        dest.writeParcelable(this.url, flags);
        dest.writeString(this.thumb);
        dest.writeString(this.thumbUrl);
        dest.writeFloat(this.ratio);
        dest.writeByte(this.unavailable ? (byte) 1 : (byte) 0);
    }

    protected Video(Parcel in) {
        this.stringId = in.readString();
        this.owner = in.readParcelable(User.class.getClassLoader());
        this.rate = in.readString();
        this.publicParameter = in.readByte() != 0;
        this.title = in.readString();
        this.url = in.readParcelable(PostVideoUrls.class.getClassLoader());
        this.thumb = in.readString();
        this.thumbUrl = in.readString();
        this.ratio = in.readFloat();
        this.unavailable = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    public boolean isContentDeleted() {
        return url == null;
    }

    /**
     * When a YouTube, Vimeo or HLS address is present, the thumbnail is returned unchanged.
     * Otherwise, including when url is null or only rtmp or static addresses exist, Utils gets to
     * add a width to the thumbnail.
     */
    public String widthSpecificVideoUrl() {
        if (url != null &&(!TextUtils.isEmpty(url.getYoutubeUrl()) || !TextUtils.isEmpty(url.getVimeoUrl()) || !TextUtils.isEmpty(url.getHlsUrl()))) {
            return thumb;
        } else {
            return Utils.appendWidthToImageUrl(thumb);
        }
    }
}

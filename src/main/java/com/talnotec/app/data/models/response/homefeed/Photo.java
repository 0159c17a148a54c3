/*
 * Holds one feed image, filled from JSON through Gson and passed between Android components as a
 * Parcel. getUrl(width) keeps the requested width within 300 to 1920 and appends it to the stored
 * address, while widthSpecificPhotoUrl leaves the width choice to Utils.
 */
package com.talnotec.app.data.models.response.homefeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.talnotec.app.utility.Utils;
import com.google.gson.annotations.SerializedName;

public class Photo implements Parcelable {

    /**
     * Gson fills this field from the JSON key "id".
     */
    @SerializedName("id")
    public String stringId;
    public String url;
    public  int rate; //0 = free, 1 = premium
    /**
     * getTrueRatio divides 1 by this value, so a ratio of 0 yields float Infinity rather than an
     * exception.
     */
    public float ratio;
    public boolean unavailable;

    public Photo() {
        // Default constructor
    }

    public String getStringId() {
        return stringId;
    }

    public String getUrl() {
        return url;
    }

    public float getRatio() {
        return ratio;
    }

    /**
     * The width is clamped before it is appended: 200 becomes 300, 2500 becomes 1920, and 800
     * gives url + "&w=800".
     */
    public String getUrl(int width) {

        if (width < 300) {
            width = 300;
        } else if (width > 1920) {
            width = 1920;
        }

        return url + "&w=" + width;
    }

    public String widthSpecificPhotoUrl() {
        return Utils.appendWidthToImageUrl(url);
    }

    /**
     * For example, a ratio of 1.5 gives about 0.667.
     */
    public float getTrueRatio() {
        return (1f / ratio);
    }

    public int getRate() {
        return rate;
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
        // The Parcel constructor below must read these five values in exactly this order and with
        // the same types.
        dest.writeString(this.stringId);
        dest.writeString(this.url);
        dest.writeInt(this.rate);
        dest.writeFloat(this.ratio);
        dest.writeByte(this.unavailable ? (byte) 1 : (byte) 0);
    }

    protected Photo(Parcel in) {
        this.stringId = in.readString();
        this.url = in.readString();
        this.rate = in.readInt();
        this.ratio = in.readFloat();
        this.unavailable = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel source) {
            return new Photo(source);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}

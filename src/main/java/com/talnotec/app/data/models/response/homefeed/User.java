/*
 * Profile model used for authors, mentions and sign-in, and AuthorizationData extends it. Gson
 * fills it, mapping the isBlocked key onto blocked, or the full constructor builds it directly. It
 * is Parcelable, so it can be written to and read back from a Parcel. Two static helpers tie it to
 * resources: dummyArtistUser assembles a fixed artist from string resources, and userTypeColor
 * picks a display color from a role id.
 */
package com.talnotec.app.data.models.response.homefeed;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import com.google.gson.annotations.SerializedName;
import com.talnotec.app.R;
import com.talnotec.app.utility.Utils;

public class User implements Parcelable {

    private String id;
    private String firstName;
    private String lastName;
    private String username;
    /**
     * Numeric role kept as text and compared with UserType.getRoleId values, such as "5" for
     * ARTIST.
     */
    private String roleId;
    private String roleLabel;
    private String avatarUrl;
    private String color;
    private String about;
    private String deletionDate;
    /**
     * The JSON key is isBlocked; without this annotation the field name blocked would be used.
     */
    @SerializedName("isBlocked")
    private boolean blocked;

    public User() {
    }

    public User(String id, String firstName, String lastName, String username, String roleId, String roleLabel,
                String avatarUrl, String color, String about, String deletionDate, boolean blocked) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.username = username;
        this.roleId = roleId;
        this.roleLabel = roleLabel;
        this.avatarUrl = avatarUrl;
        this.color = color;
        this.about = about;
        this.deletionDate = deletionDate;
        this.blocked = blocked;
    }

    /**
     * The role id comes from UserType.ARTIST, which is "5". Avatar, color, about and deletion date
     * stay null, and the user is not blocked.
     */
    public static User dummyArtistUser(Context context) {
        return new User(context.getString(R.string.artist_user_id), context.getString(R.string.artist_first_name),
                context.getString(R.string.artist_last_name), context.getString(R.string.artist_username),
                UserType.ARTIST.getRoleId(), context.getString(R.string.artist_role_label), null, null, null, null,
                false);
    }

    /**
     * Artist or manager roles are checked first, so they get artistColor whatever highlightPremium
     * is. PREMIUM_FAN ("1") gets premiumColor only when highlightPremium is true. For example,
     * roleId "1" with highlightPremium false falls through to fanColor, as every other role does.
     */
    public static int userTypeColor(String roleId, Context context, boolean highlightPremium) {
        if (Utils.isRoleArtistOrManager(roleId)) {
            return ContextCompat.getColor(context, R.color.artistColor);
        } else if (highlightPremium && UserType.PREMIUM_FAN.getRoleId().equals(roleId)) {
            return ContextCompat.getColor(context, R.color.premiumColor);
        }
        return ContextCompat.getColor(context, R.color.fanColor);
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getUsername() {
        return username;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLabel() {
        return roleLabel;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getColor() {
        return color;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getDeletionDate() {
        return deletionDate;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setIsBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.username);
        dest.writeString(this.roleId);
        dest.writeString(this.roleLabel);
        dest.writeString(this.avatarUrl);
        dest.writeString(this.color);
        dest.writeString(this.about);
        dest.writeString(this.deletionDate);
        // blocked is written as a byte, 1 for true and 0 for false; the reader treats any non-zero
        // byte as true.
        dest.writeByte(this.blocked ? (byte) 1 : (byte) 0);
    }

    /**
     * Protected, so subclasses can restore the base fields from a Parcel; here only CREATOR calls
     * it.
     */
    protected User(Parcel in) {
        this.id = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.username = in.readString();
        this.roleId = in.readString();
        this.roleLabel = in.readString();
        this.avatarUrl = in.readString();
        this.color = in.readString();
        this.about = in.readString();
        this.deletionDate = in.readString();
        this.blocked = in.readByte() != 0;
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}

/*
 * Holds the signed-in user's authorization data in memory and answers role and ownership questions
 * from it. updateUserData replaces the data, and every getter returns null when nothing is loaded.
 * Being logged in also needs a non-empty hash in AccountCredentials, so loaded data alone is not
 * enough. Role checks go through Utils and the UserType role ids.
 */
package com.talnotec.app.utility;

import android.text.TextUtils;

import com.talnotec.app.account.AccountCredentials;
import com.talnotec.app.data.models.response.authentication.AuthorizationData;
import com.talnotec.app.data.models.response.authentication.AuthorizationResponse;
import com.talnotec.app.data.models.response.homefeed.User;
import com.talnotec.app.data.models.response.homefeed.UserType;

public class UserDetails {

    public static final UserDetails instance = new UserDetails();

    private AuthorizationData user;

    private UserDetails() {
    }

    public static UserDetails getInstance() {
        return instance;
    }

    public void updateUserData(AuthorizationResponse response) {
        // A null response clears the stored user.
        user = response == null ? null : response.getData();
    }

    public boolean hasData() {
        return user != null;
    }

    public boolean isLoggedIn() {
        return hasData() && !TextUtils.isEmpty(AccountCredentials.getUserHash());
    }

    public User getUser() {
        return user;
    }

    public String getId() {
        return user == null ? null : user.getId();
    }

    public String getRoleId() {
        return user == null ? null : user.getRoleId();
    }

    public String getFirstName() {
        return user == null ? null : user.getFirstName();
    }

    public String getLastName() {
        return user == null ? null : user.getLastName();
    }

    public String getUsername() {
        return user == null ? null : user.getUsername();
    }

    public String getAvatarUrl() {
        return user == null ? null : user.getAvatarUrl();
    }

    public String getColor() {
        return user == null ? null : user.getColor();
    }

    public String getAbout() {
        return user == null ? null : user.getAbout();
    }

    public String getDeletionDate() {
        return user == null ? null : user.getDeletionDate();
    }

    public boolean isSubscribed() {
        // && binds tighter than ||, so a premium fan role id counts as subscribed even when the
        // user's own flag is false.
        return user != null && user.isSubscribed() || UserType.PREMIUM_FAN.getRoleId().equals(getRoleId());
    }

    public boolean isArtistOrManager() {
        return Utils.isRoleArtistOrManager(getRoleId());
    }

    public boolean isFree() {
        return !isSubscribed() && !isArtistOrManager();
    }

    public boolean isAssetOwner(String ownerId) {
        return ownerId != null && ownerId.equals(getId());
    }

    public boolean canEditAsset(String ownerId) {
        // Managers can edit any asset; artists can edit only what they own.
        return isAssetOwner(ownerId) || Utils.isRoleManager(getRoleId());
    }

    public boolean contentChangeDenied(User owner) {
        // An unknown owner always denies the change.
        return owner == null || !canEditAsset(owner.getId());
    }

    public boolean contentChangeDeniedVideosLiveArchives(User owner) {
        if (owner == null) {
            // With no owner, artists and managers may still change videos and live archives, and
            // everyone else is denied.
            return !isArtistOrManager();
        }
        return contentChangeDenied(owner);
    }
}

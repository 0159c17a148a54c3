package com.talnotec.app.utility;

import android.text.TextUtils;

import com.talnotec.app.account.AccountCredentials;
import com.talnotec.app.data.models.response.authentication.AuthorizationData;
import com.talnotec.app.data.models.response.authentication.AuthorizationResponse;
import com.talnotec.app.data.models.response.homefeed.User;
import com.talnotec.app.data.models.response.homefeed.UserType;

/**
 * The signed-in user, as last received from the server (also restored from the stored details
 * when the app starts), and the role checks made on it.
 */
public class UserDetails {

    public static final UserDetails instance = new UserDetails();

    private User user;
    private boolean subscribed;

    private UserDetails() {
    }

    public static UserDetails getInstance() {
        return instance;
    }

    /**
     * Replaces the user with the one in the response; null forgets the user.
     */
    public void updateUserData(AuthorizationResponse response) {
        AuthorizationData data = response == null ? null : response.getData();
        if (data == null) {
            user = null;
            subscribed = false;
            return;
        }
        user = new User(data.getId(), data.getFirstName(), data.getLastName(), data.getUsername(),
                data.getRoleId(), data.getRoleLabel(), data.getAvatarUrl(), data.getColor(), data.getAbout(),
                data.getDeletionDate(), false);
        subscribed = data.isSubscribed();
    }

    /**
     * True when user details are stored.
     */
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

    /**
     * A paying fan: the premium role or a subscription the server reports.
     */
    public boolean isSubscribed() {
        return subscribed || UserType.PREMIUM_FAN.getRoleId().equals(getRoleId());
    }

    public boolean isArtistOrManager() {
        return Utils.isRoleArtistOrManager(getRoleId());
    }

    /**
     * A fan without premium access.
     */
    public boolean isFree() {
        return !isSubscribed() && !isArtistOrManager();
    }

    public boolean isAssetOwner(String ownerId) {
        return ownerId != null && ownerId.equals(getId());
    }

    /**
     * The owner and the manager may edit an asset.
     */
    public boolean canEditAsset(String ownerId) {
        return isAssetOwner(ownerId) || Utils.isRoleManager(getRoleId());
    }

    /**
     * True when the user may not edit or delete content of this owner.
     */
    public boolean contentChangeDenied(User owner) {
        return owner == null || !canEditAsset(owner.getId());
    }

    /**
     * Videos and live archives without an owner belong to the artist's side, which the artist and
     * the manager may edit; others follow contentChangeDenied.
     */
    public boolean contentChangeDeniedVideosLiveArchives(User owner) {
        if (owner == null) {
            return !isArtistOrManager();
        }
        return contentChangeDenied(owner);
    }
}

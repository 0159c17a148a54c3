package com.talnotec.app.data.models.response.authentication;

import java.io.Serializable;

/**
 * The user's details inside an AuthorizationResponse. platform is how the account signs in
 * ("email" accounts may edit their profile); userHash identifies the user on every request.
 */
public class AuthorizationData implements Serializable {

    private String id;
    private String firstName;
    private String lastName;
    private String username;
    private String about;
    private String avatarUrl;
    private String platform;
    private String roleId;
    private String roleLabel;
    private String color;
    private String deletionDate;
    private boolean subscribed;
    private String userHash;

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

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getPlatform() {
        return platform;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLabel() {
        return roleLabel;
    }

    public String getColor() {
        return color;
    }

    public String getDeletionDate() {
        return deletionDate;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public String getUserHash() {
        return userHash;
    }
}

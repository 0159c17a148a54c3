/*
 * Sign-in payload: every User field plus platform, a subscription flag and the user hash that the
 * sign-in screen saves.
 */
package com.talnotec.app.data.models.response.authentication;

import com.talnotec.app.data.models.response.homefeed.User;

import java.io.Serializable;

public class AuthorizationData extends User implements Serializable {

    private String platform;
    private boolean subscribed;
    private String userHash;

    public String getPlatform() {
        return platform;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public String getUserHash() {
        return userHash;
    }
}

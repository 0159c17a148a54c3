package com.talnotec.app.data.models.response.authentication;

import java.io.Serializable;

/**
 * The signed-in user as the server sends it at sign-in and on authorisation.
 */
public class AuthorizationResponse implements Serializable {

    private AuthorizationData data;

    public AuthorizationData getData() {
        return data;
    }

    public void setData(AuthorizationData data) {
        this.data = data;
    }
}

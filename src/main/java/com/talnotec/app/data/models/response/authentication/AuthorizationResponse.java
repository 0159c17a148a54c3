/*
 * Envelope around AuthorizationData; the sign-in screen reads data?.userHash, so data may be null.
 */
package com.talnotec.app.data.models.response.authentication;

import java.io.Serializable;

public class AuthorizationResponse implements Serializable {

    private AuthorizationData data;

    public AuthorizationData getData() {
        return data;
    }

    public void setData(AuthorizationData data) {
        this.data = data;
    }
}

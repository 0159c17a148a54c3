/*
 * Response that carries a single message string, read-only.
 */
package com.talnotec.app.data.models.response.authentication;

public class MessageResponse {

    private String message;

    public String getMessage() {
        return message;
    }
}

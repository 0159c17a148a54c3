package com.talnotec.app.data.models.response.homefeed;

/**
 * The answer to an account deletion (or keep) request.
 */
public class DeleteUserResponse {

    private String message;

    public String getMessage() {
        return message;
    }
}

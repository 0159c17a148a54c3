/*
 * Response that holds only a message string.
 */
package com.talnotec.app.data.models.response.homefeed;

public class DeleteUserResponse {

    private String message;

    public String getMessage() {
        return message;
    }
}

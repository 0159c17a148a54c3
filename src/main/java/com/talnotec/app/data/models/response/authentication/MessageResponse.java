package com.talnotec.app.data.models.response.authentication;

/**
 * A server answer that carries only a message.
 */
public class MessageResponse {

    private String message;

    public String getMessage() {
        return message;
    }
}

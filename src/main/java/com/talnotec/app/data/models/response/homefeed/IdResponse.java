package com.talnotec.app.data.models.response.homefeed;

/**
 * The id the server gave a newly created item.
 */
public class IdResponse {
    private String id;

    public String getId() {
        return id;
    }
}

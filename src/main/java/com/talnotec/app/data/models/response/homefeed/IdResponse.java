/*
 * Response whose only content is an id string.
 */
package com.talnotec.app.data.models.response.homefeed;

public class IdResponse {
    private String id;

    public String getId() {
        return id;
    }
}

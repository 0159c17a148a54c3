/*
 * Read-only pair of a live flag and a stream url string.
 */
package com.talnotec.app.data.models.response.videos;

public class LiveStreamResponse {

    private boolean live;
    private String url;

    public boolean isLive() {
        return live;
    }

    public String getUrl() {
        return url;
    }
}

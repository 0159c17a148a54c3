package com.talnotec.app.data.models.response.videos;

/**
 * The current live stream. url is the stream's HLS address, null when nothing is live.
 */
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

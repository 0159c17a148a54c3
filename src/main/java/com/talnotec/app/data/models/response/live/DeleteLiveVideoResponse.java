package com.talnotec.app.data.models.response.live;

/**
 * The server's answer to changing or deleting a live video.
 */
public class DeleteLiveVideoResponse {

    private String msg;

    public String getMsg() {
        return msg;
    }
}

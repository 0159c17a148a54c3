package com.talnotec.app.data.models.response.videos;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of videos. edge is true when no older page exists.
 */
public class VideosResponse {

    private List<VideoItem> data = new ArrayList<>();
    private boolean edge;

    public List<VideoItem> getData() {
        return data;
    }

    public boolean isEdge() {
        return edge;
    }
}

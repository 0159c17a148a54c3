/*
 * Page of videos with an edge flag; data starts as an empty list instead of null.
 */
package com.talnotec.app.data.models.response.videos;

import java.util.ArrayList;
import java.util.List;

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

/*
 * Holds one page of gallery photos plus the edge flag that the presenter reads to decide whether
 * more pages exist; data starts as an empty list.
 */
package com.talnotec.app.main.photos;

import com.talnotec.app.main.homefeed.data.GalleryImage;

import java.util.ArrayList;
import java.util.List;

public class PhotosResponse {

    private List<GalleryImage> data = new ArrayList<>();
    private boolean edge;

    public List<GalleryImage> getData() {
        return data;
    }

    public boolean isEdge() {
        return edge;
    }
}

/*
 * Page of live videos with an edge flag; data starts as an empty list instead of null.
 */
package com.talnotec.app.data.models.response.live;

import java.util.ArrayList;
import java.util.List;

public class LiveVideoResponse {

    private List<LiveVideo> data = new ArrayList<>();
    private boolean edge;

    public List<LiveVideo> getData() {
        return data;
    }

    public boolean isEdge() {
        return edge;
    }
}

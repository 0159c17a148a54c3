package com.talnotec.app.data.models.response.homefeed;

import java.util.List;

/**
 * A page of comments, newest first. edge is true when no older comments are left.
 */
public class CommentItemsResponse {

    private List<CommentContentItem> data;
    private boolean edge;

    public List<CommentContentItem> getData() {
        return data;
    }

    public boolean getEdge() {
        return edge;
    }
}

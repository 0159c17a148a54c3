/*
 * One page of comments, returned together with a boolean edge flag.
 */
package com.talnotec.app.data.models.response.homefeed;

import java.util.List;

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

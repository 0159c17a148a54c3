package com.talnotec.app.data.models.response.homefeed;

import java.util.List;

/**
 * A page of wall posts. edge is true when no older posts follow.
 */
public class PostItemsResponse {
    public List<Post> data;
    public boolean edge;
}

/*
 * Page of posts, with public fields and an edge flag.
 */
package com.talnotec.app.data.models.response.homefeed;

import java.util.List;

public class PostItemsResponse {
    public List<Post> data;
    public boolean edge;
}

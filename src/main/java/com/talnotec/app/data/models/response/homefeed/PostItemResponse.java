package com.talnotec.app.data.models.response.homefeed;

/**
 * One post, as answered for a single post, a new post or an edited one.
 */
public class PostItemResponse {
    private Post data;

    public Post getData() {
        return data;
    }
}

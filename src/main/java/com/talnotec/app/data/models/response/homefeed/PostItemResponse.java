/*
 * Wraps one Post under data; the app's Gson builds that Post with PostsDeserializer.
 */
package com.talnotec.app.data.models.response.homefeed;

public class PostItemResponse {
    private Post data;

    public Post getData() {
        return data;
    }
}

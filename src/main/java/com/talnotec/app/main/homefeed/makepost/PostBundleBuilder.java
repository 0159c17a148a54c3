/*
 * Fluent builder for the arguments Bundle that MakeAPostFragment reads for a new post's starting
 * media; both sides use the public key constants.
 */
package com.talnotec.app.main.homefeed.makepost;

import android.os.Bundle;

public class PostBundleBuilder {

    public static final String MEDIA_TYPE = "media_type";
    public static final String MEDIA_ID = "media_id";
    public static final String MEDIA_URL = "media_url";
    public static final String THUMB = "thumb";
    public static final String RATIO = "ratio";

    /**
     * build returns this same Bundle rather than a copy, so setter calls made after build still
     * change the returned Bundle.
     */
    private final Bundle bundle = new Bundle();

    /**
     * Keys never set read back as defaults in the fragment: 0 for type and ratio, null for the
     * strings.
     */
    public PostBundleBuilder mediaType(int mediaType) {
        bundle.putInt(MEDIA_TYPE, mediaType);
        return this;
    }

    public PostBundleBuilder mediaId(String mediaId) {
        bundle.putString(MEDIA_ID, mediaId);
        return this;
    }

    public PostBundleBuilder mediaUrl(String mediaUrl) {
        bundle.putString(MEDIA_URL, mediaUrl);
        return this;
    }

    public PostBundleBuilder thumb(String thumb) {
        bundle.putString(THUMB, thumb);
        return this;
    }

    public PostBundleBuilder ratio(float ratio) {
        bundle.putFloat(RATIO, ratio);
        return this;
    }

    public Bundle build() {
        return bundle;
    }
}

/*
 * Treats a video list as free when it is null or empty, or when every non-null entry has rate "0".
 * Null entries are skipped, and any other rate, null included, makes the list paid.
 */
package com.talnotec.app.utility;

import com.talnotec.app.data.models.response.homefeed.Video;

import java.util.List;

public final class VideoUtils {

    private VideoUtils() {
    }

    public static boolean isVideoFree(List<Video> videos) {
        if (CollectionUtils.isEmpty(videos)) return true;
        for (Video video : videos) {
            if (video != null && !"0".equals(video.getRate())) return false;
        }
        return true;
    }
}

/*
 * Decides whether a photo list counts as free: a list that CollectionUtils reports as empty is
 * free, and otherwise only a zero rate on the first photo makes it free.
 */
package com.talnotec.app.main.photos;

import com.talnotec.app.data.models.response.homefeed.Photo;
import com.talnotec.app.utility.CollectionUtils;

import java.util.List;

public final class PhotoUtils {

    private PhotoUtils() {
    }

    public static boolean isPhotoFree(List<Photo> photos) {
        return CollectionUtils.isEmpty(photos) || photos.get(0).getRate() == 0;
    }
}

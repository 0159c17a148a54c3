/*
 * Extends the fan photo view with deletion results and the general error callback the artist
 * presenter uses.
 */
package com.talnotec.app.main.photos.artist;

import com.talnotec.app.main.photos.fan.FanPhotosView;

public interface ArtistPhotosView extends FanPhotosView {

    void onPhotoDeleted(String deletedImageId);

    void onPhotoDeleteError(String message);

    void onError(String message);
}

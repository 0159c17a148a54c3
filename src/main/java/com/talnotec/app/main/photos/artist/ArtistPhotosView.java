package com.talnotec.app.main.photos.artist;

import com.talnotec.app.main.photos.fan.FanPhotosView;

public interface ArtistPhotosView extends FanPhotosView {

    void onPhotoDeleted(String deletedImageId);

    void onPhotoDeleteError(String message);

    /**
     * A photo request failed.
     */
    void onError(String message);
}

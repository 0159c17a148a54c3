/*
 * Adds photo deletion to the fan photo presenter contract for artist screens.
 */
package com.talnotec.app.main.photos.artist;

import com.talnotec.app.main.photos.fan.FanPhotosPresenter;

public interface ArtistPhotosPresenter extends FanPhotosPresenter {

    void deletePhoto(String photoId);
}

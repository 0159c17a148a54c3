package com.talnotec.app.main.photos.fan;

/**
 * Loads the gallery page by page. The presenter keeps the paging cursor itself.
 */
public interface FanPhotosPresenter {

    /**
     * @param direction   "prev" for older photos
     * @param isRefreshed true starts again from the first page, false loads the page after the
     *                    last photo received
     */
    void getPhotos(String direction, boolean isRefreshed);

    void getPhoto(String photoId);

    void unSubscribe();
}

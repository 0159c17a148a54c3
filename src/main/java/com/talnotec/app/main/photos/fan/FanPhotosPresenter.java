/*
 * Contract for paging photo lists, fetching one photo and cancelling pending requests.
 */
package com.talnotec.app.main.photos.fan;

public interface FanPhotosPresenter {

    void getPhotos(String direction, boolean isRefreshed);

    void getPhoto(String photoId);

    void unSubscribe();
}

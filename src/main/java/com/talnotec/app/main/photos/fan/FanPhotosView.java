/*
 * Callbacks a photo presenter uses to drive a photos screen: loading state, page results, the end
 * of paging, single-photo results and errors.
 */
package com.talnotec.app.main.photos.fan;

import com.talnotec.app.main.homefeed.data.GalleryImage;

import java.util.List;

public interface FanPhotosView {

    void showLoading();

    void hideLoading();

    void onNoNetworkConnection();

    void onPhotosError(String error);

    void onPhotosReceived(List<GalleryImage> images);

    void onReachedEdge(List<GalleryImage> images);

    void onPhotoReceived(GalleryImage photo);

    void onNoPhotosAvailable();

    void unSubscribe();

    /**
     * Does nothing unless a view overrides it.
     */
    default void onAuthenticationError(String errorMessage) {
    }
}

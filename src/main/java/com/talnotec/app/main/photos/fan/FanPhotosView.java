package com.talnotec.app.main.photos.fan;

import com.talnotec.app.main.homefeed.data.GalleryImage;

import java.util.List;

/**
 * What the photos presenter reports to its screen.
 */
public interface FanPhotosView {

    void showLoading();

    void hideLoading();

    void onNoNetworkConnection();

    void onPhotosError(String error);

    void onPhotosReceived(List<GalleryImage> images);

    /**
     * The last page: no older photos follow these.
     */
    void onReachedEdge(List<GalleryImage> images);

    void onPhotoReceived(GalleryImage photo);

    /**
     * No more photos come, or none exist.
     */
    void onNoPhotosAvailable();

    void unSubscribe();

    /**
     * The fragments get BaseFragment's, which logs out. Other screens rely on the network
     * interceptor, which logs out on a 401 too.
     */
    default void onAuthenticationError(String errorMessage) {
    }
}

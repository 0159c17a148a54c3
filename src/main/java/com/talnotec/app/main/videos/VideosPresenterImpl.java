/*
 * Passes each screen request to a VideosProvider it creates for itself, and relays the provider's
 * results and errors back to the view. Control runs from view to presenter to provider, then back
 * through the package-private on-methods below. unSubscribe cancels the provider's pending
 * requests.
 */
package com.talnotec.app.main.videos;

import com.talnotec.app.data.models.response.videos.VideoItem;
import com.talnotec.app.data.models.response.videos.VideosResponse;

public class VideosPresenterImpl implements VideosPresenter {

    private final VideosView videosView;
    private final VideosProvider videosProvider;

    public VideosPresenterImpl(VideosView videosView) {
        this.videosView = videosView;
        // Passing this lets the provider call back into the package-private result methods.
        this.videosProvider = new VideosProvider(this);
    }

    @Override
    public void getVideos(String lastId, String direction) {
        videosProvider.getVideos(lastId, direction);
    }

    @Override
    public void getVideo(String assetId) {
        videosProvider.getVideo(assetId);
    }

    @Override
    public void deleteVideo(String videoId, int position) {
        videosProvider.deleteVideo(videoId, position);
    }

    @Override
    public void modVideo(String videoId, String publicValue, String rate, int position) {
        videosProvider.modVideo(videoId, publicValue, rate, position);
    }

    @Override
    public void unSubscribe() {
        videosProvider.unSubscribe();
    }

    /**
     * These callbacks arrive on the main thread, because the provider observes results there. That
     * lets the view update widgets directly.
     */
    void onVideosReceived(VideosResponse response) {
        videosView.onVideosReceived(response);
    }

    /**
     * Used only when loading a page fails. Failures of the other requests arrive through onError.
     */
    void onVideosError(String message) {
        videosView.onVideosError(message);
    }

    void onVideoReceived(VideoItem item) {
        videosView.onVideoReceived(item);
    }

    void onVideoDeleted(int position) {
        videosView.onVideoDeleted(position);
    }

    void onVideoEdited(int position, String publicValue) {
        videosView.onVideoEdited(position, publicValue);
    }

    void onError(String message) {
        videosView.onError(message);
    }

    void onNoNetworkConnection() {
        videosView.onNoNetworkConnection();
    }
}

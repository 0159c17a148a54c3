package com.talnotec.app.main.videos;

import com.talnotec.app.data.models.response.videos.VideoItem;
import com.talnotec.app.data.models.response.videos.VideosResponse;

/**
 * The video list screen as the presenter sees it. Every call arrives on the main thread.
 */
public interface VideosView {

    void onVideosReceived(VideosResponse response);

    void onVideoReceived(VideoItem item);

    void onVideoDeleted(int position);

    /**
     * publicValue is the public value sent with the edit, "1" or "0".
     */
    void onVideoEdited(int position, String publicValue);

    void onVideosError(String errorMessage);

    void onError(String message);

    void onNoNetworkConnection();

    void showLoading();

    void hideLoading();
}

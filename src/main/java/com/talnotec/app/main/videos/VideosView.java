/*
 * Callbacks a videos screen implements. They show loaded pages and single videos, remove or update
 * rows by position, and show errors, the no-network state and loading.
 */
package com.talnotec.app.main.videos;

import com.talnotec.app.data.models.response.videos.VideoItem;
import com.talnotec.app.data.models.response.videos.VideosResponse;

public interface VideosView {

    void onVideosReceived(VideosResponse response);

    void onVideoReceived(VideoItem item);

    void onVideoDeleted(int position);

    void onVideoEdited(int position, String publicValue);

    void onVideosError(String errorMessage);

    void onError(String message);

    void onNoNetworkConnection();

    void showLoading();

    void hideLoading();
}

/*
 * Callbacks that the live archives presenter reports to: list and single-video results, delete and
 * visibility outcomes keyed by row position, errors, and loading state.
 */
package com.talnotec.app.main.livearchive;

import com.talnotec.app.data.models.response.live.DeleteLiveVideoResponse;
import com.talnotec.app.data.models.response.live.LiveVideo;
import com.talnotec.app.data.models.response.live.LiveVideoResponse;

public interface LiveArchivesView {

    void onVideosReceived(LiveVideoResponse response);

    void onVideoReceived(LiveVideo video);

    void onVideoDeleted(DeleteLiveVideoResponse response, int position);

    /**
     * rate and isHidden are the values the change was requested with; LiveArchivesPresenterImpl
     * passes them back unchanged.
     */
    void onVideoVisibilityChanged(DeleteLiveVideoResponse response, int position, String rate, boolean isHidden);

    void onVideoVisibilityError(String message, int position, String rate, boolean isHidden);

    void onError(String message);

    void onNoNetworkConnection();

    void showLoading();

    void hideLoading();
}

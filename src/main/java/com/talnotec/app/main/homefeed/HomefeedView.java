/*
 * Callbacks that a wall screen implements to receive results from its presenter: fetched posts,
 * the outcomes of liking, reporting, pinning, unpinning and deleting, and network and
 * authentication failures. The like callbacks carry the row position they concern, and showLoading
 * and hideLoading let a presenter drive a progress indicator.
 */
package com.talnotec.app.main.homefeed;

import com.talnotec.app.data.models.response.homefeed.DeletePostResponse;
import com.talnotec.app.data.models.response.homefeed.PostItemsResponse;

public interface HomefeedView {
    void onError(String error);

    void onNoInternetConnection();

    void onNoNetworkConnection();

    void onDataReceived(PostItemsResponse postItemsResponse);

    void onPostLikedOrDisliked(int position);

    void onPostLikedOrDislikedError(String message, int position);

    void onPostLikedOrDislikedNoNetworkError(int position);

    void onPostReportedSuccess(String message);

    void onPostReportedError(String error);

    void onPinPostSuccess(String message);

    void onPinPostError(String error);

    void onUnPinPostSuccess(String message);

    void onUnPinPostError(String error);

    void onAuthenticationError(String error);

    void showLoading();

    void hideLoading();

    void onPostDeleted(DeletePostResponse deletePostResponse);
}

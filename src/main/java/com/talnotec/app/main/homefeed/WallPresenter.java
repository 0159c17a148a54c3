/*
 * Contract for wall presenters, in two halves. The first half holds request methods the view
 * calls: fetch, like, unlike, delete, report, pin, unpin and unSubscribe. The second half holds
 * result callbacks that a posts provider calls back into, which an implementation relays to its
 * view. ArtistWallPresenterImpl fills both halves by delegating to WallPostsProvider and
 * forwarding to HomefeedView.
 */
package com.talnotec.app.main.homefeed;

import com.talnotec.app.data.models.response.homefeed.DeletePostResponse;
import com.talnotec.app.data.models.response.homefeed.PostItemsResponse;

public interface WallPresenter {
    void getLatestPosts();

    /**
     * lastId and dir are handed to the provider to page relative to an existing post.
     */
    void getPosts(String lastId, String dir);

    void likePost(String postId, int position);

    void unlikePost(String postId, int position);

    void deletePost(String postId);

    void reportPost(String postId);

    void onPinPost(String postId);

    void onUnPinPost(String postId);

    void unSubscribe();

    void onDataReceived(PostItemsResponse postItemsResponse);

    void onAllDataReceived();

    void onPostLikedOrDisliked(int position);

    void onPostLikedOrDislikedError(String message, int position);

    void onPostLikedOrDislikedNoNetworkError(int position);

    void onPostDeleted(DeletePostResponse deletePostResponse);

    void onPostReported(String message);

    void onPostReportError(String error);

    void onPinPostSuccess(String message);

    void onPinPostError(String error);

    void onUnPinPostSuccess(String message);

    void onUnPinPostError(String error);

    void onError(String error);

    void onNoNetworkConnection();

    void onNoInternetConnection();

    void onAuthenticationError(String error);
}

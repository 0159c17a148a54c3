package com.talnotec.app.main.homefeed;

import com.talnotec.app.data.models.response.homefeed.DeletePostResponse;
import com.talnotec.app.data.models.response.homefeed.PostItemsResponse;

/**
 * A wall's presenter: the wall screen's requests, and the provider's answers to them.
 */
public interface WallPresenter {
    void getLatestPosts();

    /**
     * lastId "" asks for the newest posts, otherwise dir "prev" for the posts older than lastId.
     */
    void getPosts(String lastId, String dir);

    void likePost(String postId, int position);

    void unlikePost(String postId, int position);

    void deletePost(String postId);

    void reportPost(String postId);

    /**
     * Asks to pin the post.
     */
    void onPinPost(String postId);

    /**
     * Asks to unpin the post.
     */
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

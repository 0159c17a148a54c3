/*
 * Presenter for the home wall. It forwards every request to a WallPostsProvider created with the
 * home wall name and the shared home posts list, passing itself as the callback target. The
 * provider reports back through the WallPresenter callbacks, and each one is relayed unchanged to
 * the HomefeedView, except onAllDataReceived, which is ignored.
 */
package com.talnotec.app.main.homefeed

import com.talnotec.app.data.models.response.homefeed.DeletePostResponse
import com.talnotec.app.data.models.response.homefeed.PostItemsResponse
import com.talnotec.app.main.wallbase.WallBaseProvider
import com.talnotec.app.main.wallbase.WallPostsProvider

class ArtistWallPresenterImpl(private val homeWallView: HomefeedView) : WallPresenter {

    /**
     * The provider holds this presenter as its callback target, so results arrive through the on*
     * methods below.
     */
    private val provider = WallPostsProvider(this, "home", WallBaseProvider.postsListHomeWall)

    /**
     * The latest page is requested by passing empty lastId and dir to the same call that is used
     * for paging.
     */
    override fun getLatestPosts() = provider.getPosts("", "")

    override fun getPosts(lastId: String, dir: String) = provider.getPosts(lastId, dir)

    override fun likePost(postId: String, position: Int) = provider.likePost(postId, position)

    override fun unlikePost(postId: String, position: Int) = provider.unlikePost(postId, position)

    override fun deletePost(postId: String?) = provider.deletePost(postId)

    override fun reportPost(postId: String) = provider.reportPost(postId)

    override fun onPinPost(postId: String) = provider.pinPost(postId)

    override fun onUnPinPost(postId: String) = provider.unpinPost(postId)

    override fun unSubscribe() = provider.unSubscribe()

    override fun onDataReceived(postItemsResponse: PostItemsResponse) = homeWallView.onDataReceived(postItemsResponse)

    /**
     * Nothing is forwarded here; HomefeedView has no matching callback.
     */
    override fun onAllDataReceived() {}

    override fun onPostLikedOrDisliked(position: Int) = homeWallView.onPostLikedOrDisliked(position)

    override fun onPostLikedOrDislikedError(message: String, position: Int) = homeWallView.onPostLikedOrDislikedError(message, position)

    override fun onPostLikedOrDislikedNoNetworkError(position: Int) = homeWallView.onPostLikedOrDislikedNoNetworkError(position)

    override fun onPostDeleted(deletePostResponse: DeletePostResponse) = homeWallView.onPostDeleted(deletePostResponse)

    /**
     * The presenter and view names differ here: onPostReported maps to onPostReportedSuccess, and
     * onPostReportError maps to onPostReportedError.
     */
    override fun onPostReported(message: String) = homeWallView.onPostReportedSuccess(message)

    override fun onPostReportError(error: String) = homeWallView.onPostReportedError(error)

    override fun onPinPostSuccess(message: String) = homeWallView.onPinPostSuccess(message)

    override fun onPinPostError(error: String) = homeWallView.onPinPostError(error)

    override fun onUnPinPostSuccess(message: String) = homeWallView.onUnPinPostSuccess(message)

    override fun onUnPinPostError(error: String) = homeWallView.onUnPinPostError(error)

    override fun onError(error: String) = homeWallView.onError(error)

    override fun onNoNetworkConnection() = homeWallView.onNoNetworkConnection()

    override fun onNoInternetConnection() = homeWallView.onNoInternetConnection()

    override fun onAuthenticationError(error: String) = homeWallView.onAuthenticationError(error)
}

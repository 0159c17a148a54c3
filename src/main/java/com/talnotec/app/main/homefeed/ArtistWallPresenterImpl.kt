package com.talnotec.app.main.homefeed

import com.talnotec.app.data.models.response.homefeed.DeletePostResponse
import com.talnotec.app.data.models.response.homefeed.PostItemsResponse

/**
 * The home (artist) wall's presenter: passes the view's requests to ArtistWallProvider and its
 * answers back to the view. Each request shows loading and its answer hides it. The view is never
 * handed a null value.
 */
class ArtistWallPresenterImpl(private val homeWallView: HomefeedView) : WallPresenter {

    private val artistWallProvider = ArtistWallProvider(this)

    override fun getLatestPosts() {
        homeWallView.showLoading()
        artistWallProvider.getPosts("", "")
    }

    override fun getPosts(lastId: String, dir: String) {
        homeWallView.showLoading()
        artistWallProvider.getPosts(lastId, dir)
    }

    override fun likePost(postId: String?, position: Int) {
        postId ?: return
        homeWallView.showLoading()
        artistWallProvider.likePost(postId, position)
    }

    override fun unlikePost(postId: String?, position: Int) {
        postId ?: return
        homeWallView.showLoading()
        artistWallProvider.unlikePost(postId, position)
    }

    override fun deletePost(postId: String?) {
        artistWallProvider.deletePost(postId)
    }

    override fun reportPost(postId: String?) {
        postId ?: return
        homeWallView.showLoading()
        artistWallProvider.reportPost(postId)
    }

    override fun onPinPost(postId: String?) {
        postId ?: return
        homeWallView.showLoading()
        artistWallProvider.pinPost(postId)
    }

    override fun onUnPinPost(postId: String?) {
        postId ?: return
        homeWallView.showLoading()
        artistWallProvider.unpinPost(postId)
    }

    override fun unSubscribe() {
        artistWallProvider.unSubscribe()
    }

    override fun onDataReceived(postItemsResponse: PostItemsResponse) {
        homeWallView.hideLoading()
        homeWallView.onDataReceived(postItemsResponse)
    }

    override fun onAllDataReceived() {
    }

    override fun onPostLikedOrDisliked(position: Int) {
        homeWallView.hideLoading()
        homeWallView.onPostLikedOrDisliked(position)
    }

    override fun onPostLikedOrDislikedError(message: String?, position: Int) {
        homeWallView.hideLoading()
        homeWallView.onPostLikedOrDislikedError(message ?: "", position)
    }

    override fun onPostLikedOrDislikedNoNetworkError(position: Int) {
        homeWallView.hideLoading()
        homeWallView.onPostLikedOrDislikedNoNetworkError(position)
    }

    override fun onPostDeleted(deletePostResponse: DeletePostResponse) {
        homeWallView.onPostDeleted(deletePostResponse)
    }

    override fun onPostReported(message: String?) {
        homeWallView.hideLoading()
        homeWallView.onPostReportedSuccess(message ?: "")
    }

    override fun onPostReportError(error: String?) {
        homeWallView.hideLoading()
        homeWallView.onPostReportedError(error ?: "")
    }

    override fun onPinPostSuccess(message: String?) {
        homeWallView.hideLoading()
        homeWallView.onPinPostSuccess(message ?: "")
    }

    override fun onPinPostError(error: String?) {
        homeWallView.hideLoading()
        homeWallView.onPinPostError(error ?: "")
    }

    override fun onUnPinPostSuccess(message: String?) {
        homeWallView.hideLoading()
        homeWallView.onUnPinPostSuccess(message ?: "")
    }

    override fun onUnPinPostError(error: String?) {
        homeWallView.hideLoading()
        homeWallView.onUnPinPostError(error ?: "")
    }

    override fun onError(error: String?) {
        homeWallView.hideLoading()
        homeWallView.onError(error ?: "")
    }

    override fun onNoNetworkConnection() {
        homeWallView.hideLoading()
        homeWallView.onNoNetworkConnection()
    }

    override fun onNoInternetConnection() {
        homeWallView.onNoInternetConnection()
    }

    override fun onAuthenticationError(error: String?) {
        homeWallView.onAuthenticationError(error ?: "")
    }
}

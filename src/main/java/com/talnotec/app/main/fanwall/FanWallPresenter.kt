/*
 * Links the fan wall view to a FanWallProvider. Request methods here show the view's loading
 * indicator and delegate to the provider. The provider reports back through the WallPresenter
 * callbacks, which hide the indicator and forward the result to fanWallView. The provider is
 * created with this presenter as its listener, so each presenter owns its own provider instance.
 */
package com.talnotec.app.main.fanwall

import com.talnotec.app.data.models.response.homefeed.DeletePostResponse
import com.talnotec.app.data.models.response.homefeed.PostItemsResponse
import com.talnotec.app.main.homefeed.HomefeedView
import com.talnotec.app.main.homefeed.WallPresenter
import com.talnotec.app.main.wallbase.WallProvider

class FanWallPresenter(private var fanWallView: HomefeedView):
    WallPresenter {

    /**
     * Built with this presenter passed in, so this is the object the provider can call back into.
     */
    private var fanWallProvider: WallProvider = FanWallProvider(this)

    override fun deletePost(postId: String?) {
        fanWallProvider.deletePost(postId = postId)
    }

    override fun onPostDeleted(deletePostResponse: DeletePostResponse?) {
        fanWallView.onPostDeleted(deletePostResponse)
    }

    override fun onError(error: String) {
        fanWallView.hideLoading()
        fanWallView.onError(error)
    }

    override fun onNoNetworkConnection() {
        fanWallView.onNoNetworkConnection()
    }

    override fun onDataReceived(postItemsResponse: PostItemsResponse) {
        // Flag the posts as fan posts
        postItemsResponse.data.forEach { it.fanPost = true }

        // Flagging is done before the view is handed the response, so posts delivered through this
        // path already carry fanPost set to true.
        fanWallView.hideLoading()
        fanWallView.onDataReceived(postItemsResponse)
    }

    /**
     * lastId and dir go to the provider unchanged; getLatestPosts calls the same provider method
     * with empty strings for both.
     */
    override fun getPosts(lastId: String, dir: String) {
        fanWallView.showLoading()
        fanWallProvider.getPosts(lastId, dir)
    }

    override fun getLatestPosts() {
        fanWallView.showLoading()
        fanWallProvider.getPosts("", "")
    }

    /**
     * Like and unlike both show the loading indicator; the three onPostLikedOrDisliked callbacks
     * each hide it and pass position back, so the view can match the result to its row.
     */
    override fun likePost(postId: String, position: Int) {
        fanWallView.showLoading()
        fanWallProvider.likePost(postId, position)
    }

    override fun unlikePost(postId: String, position: Int) {
        fanWallView.showLoading()
        fanWallProvider.unlikePost(postId, position)
    }

    override fun onPostLikedOrDisliked(position: Int) {
        fanWallView.hideLoading()
        fanWallView.onPostLikedOrDisliked(position)
    }

    override fun onPostLikedOrDislikedError(message: String?, position: Int) {
        fanWallView.hideLoading()
        fanWallView.onPostLikedOrDislikedError(message, position)
    }

    override fun onPostLikedOrDislikedNoNetworkError(position: Int) {
        fanWallView.hideLoading()
        fanWallView.onPostLikedOrDislikedNoNetworkError(position)
    }

    /**
     * Reporting follows the same pattern: onPostReported or onPostReportError hides the indicator
     * and hands the message to the view.
     */
    override fun reportPost(postId: String) {
        fanWallView.showLoading()
        fanWallProvider.reportPost(postId)
    }

    override fun unSubscribe() {
        fanWallProvider.unSubscribe()
    }

    /**
     * Unlike the other error callbacks, this one and onNoNetworkConnection forward without calling
     * hideLoading.
     */
    override fun onAuthenticationError(error: String?) {
        fanWallView.onAuthenticationError(error)
    }

    override fun onPostReported(message: String) {
        fanWallView.hideLoading()
        fanWallView.onPostReportedSuccess(message)
    }

    override fun onPostReportError(error: String) {
        fanWallView.hideLoading()
        fanWallView.onPostReportedError(error)
    }

    override fun onPinPost(postId: String?) {

    }

    override fun onUnPinPost(postId: String?) {

    }

    override fun onPinPostSuccess(message: String?) {

    }

    override fun onUnPinPostSuccess(message: String?) {

    }

    override fun onPinPostError(error: String?) {

    }

    override fun onUnPinPostError(error: String?) {

    }

    override fun onNoInternetConnection() {

    }

    override fun onAllDataReceived() {

    }
}

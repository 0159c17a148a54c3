/*
 * Loads and changes the posts of one wall through the API service. It keeps its own merged list of
 * loaded posts and whether the end has been reached. Each page result has its data replaced by a
 * copy of that list, goes to the presenter, and is then posted to the shared LiveData. All
 * requests share one subscription set and one error route, where an unauthorized error becomes an
 * authentication error and anything else goes to the request's error handler.
 */
package com.talnotec.app.main.wallbase

import androidx.lifecycle.MutableLiveData
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.data.models.response.authentication.MessageResponse
import com.talnotec.app.data.models.response.homefeed.Post
import com.talnotec.app.data.models.response.homefeed.PostItemsResponse
import com.talnotec.app.main.homefeed.WallPresenter
import com.talnotec.app.main.photos.fan.send
import com.talnotec.app.utility.Utils
import rx.Observable
import rx.subscriptions.CompositeSubscription

open class WallPostsProvider(
    private val presenter: WallPresenter,
    private val wall: String,
    private val postsList: MutableLiveData<PostItemsResponse?>
) : WallProvider {

    private val mApiService = TalnoTecApp.apiServiceInstance
    private val mCompositeSubscription = CompositeSubscription()
    /**
     * Loaded posts across pages. A first-page load replaces the list, later pages extend it, and
     * confirmed deletes shrink it.
     */
    private var posts: MutableList<Post> = mutableListOf()
    /**
     * Whether the last page has been reached, as reported by the server. The response is
     * overwritten with this value before it is passed on.
     */
    private var edge = false

    override fun getPosts(lastId: String, dir: String) = request(mApiService.getWallPosts(wall, lastId, dir), "getPosts") { response ->
        val page: List<Post> = response.data ?: emptyList()
        // An empty lastId means a refresh from the top, not the next page.
        if (lastId.isEmpty()) {
            // Keeps already loaded unpinned posts that are older than the fresh page and not in
            // it. For example, if the page holds ids 30 down to 21 and 30 down to 11 were loaded,
            // 20 down to 11 are appended after the page. If the page has no unpinned posts,
            // nothing older is kept.
            val oldest = page.filter { !it.pinned }.minOfOrNull { it.integerId }
            val older = if (oldest == null) emptyList() else posts.filter { post ->
                !post.pinned && post.integerId < oldest && page.none { it.id == post.id }
            }
            // When older posts were kept, the previous edge stays. Otherwise the response's edge
            // is taken.
            if (older.isEmpty()) edge = response.edge
            posts = (page + older).toMutableList()
        } else {
            // A later page adds only ids not already loaded, so overlapping pages never produce
            // duplicates.
            posts.addAll(page.filter { post -> posts.none { it.id == post.id } })
            edge = response.edge
        }
        // A fresh ArrayList, so the presenter and LiveData get a list that later changes to posts
        // do not alter.
        response.data = ArrayList(posts)
        response.edge = edge
        presenter.onDataReceived(response)
        // postValue can be called from any thread and reaches observers on the main thread. The
        // presenter is notified before it.
        postsList.postValue(response)
    }

    override fun deletePost(postId: String?) {
        // A null id sends no request.
        postId ?: return
        request(mApiService.deletePost(postId), "deletePost") {
            // The local list drops the post only after the server confirms the delete.
            posts.removeAll { it.id == postId }
            presenter.onPostDeleted(it)
        }
    }

    override fun likePost(postId: String, position: Int) = like(mApiService.likePost(postId), position)

    override fun unlikePost(postId: String, position: Int) = like(mApiService.unlikePost(postId), position)

    /**
     * Like and unlike share this path and the likePost tag. The position comes back on success and
     * on both kinds of failure, so the caller can restore or update that row.
     */
    private fun like(observable: Observable<MessageResponse>, position: Int) = request(observable, "likePost",
        { presenter.onPostLikedOrDislikedError(it, position) }, { presenter.onPostLikedOrDislikedNoNetworkError(position) }) {
        presenter.onPostLikedOrDisliked(position)
    }

    /**
     * A response without a message passes an empty string to the presenter.
     */
    override fun reportPost(postId: String) =
        request(mApiService.reportPost(postId), "reportPost", presenter::onPostReportError) { presenter.onPostReported(it.message ?: "") }

    fun pinPost(postId: String) =
        request(mApiService.pinPost(postId), "pinPost", presenter::onPinPostError) { presenter.onPinPostSuccess(it.message ?: "") }

    fun unpinPost(postId: String) =
        request(mApiService.unpinPost(postId), "unpinPost", presenter::onUnPinPostError) { presenter.onUnPinPostSuccess(it.message ?: "") }

    override fun unSubscribe() = mCompositeSubscription.clear()

    /**
     * By default, errors go to onError and no network goes to onNoNetworkConnection, and callers
     * replace these per request. Unauthorized errors always go to onAuthenticationError. The tag
     * gets "-WallPostsProvider" appended.
     */
    private fun <T> request(observable: Observable<T>, where: String, onError: (String) -> Unit = presenter::onError,
                            onNoNetwork: () -> Unit = presenter::onNoNetworkConnection, onResult: (T) -> Unit) =
        mCompositeSubscription.send(observable, "$where-WallPostsProvider", { e, message ->
            if (Utils.isUnauthorizedRequest(e)) presenter.onAuthenticationError(message) else onError(message)
        }, onNoNetwork, onResult)
}

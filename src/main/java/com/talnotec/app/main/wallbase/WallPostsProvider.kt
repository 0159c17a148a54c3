package com.talnotec.app.main.wallbase

import androidx.lifecycle.MutableLiveData
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.data.models.response.homefeed.Post
import com.talnotec.app.data.models.response.homefeed.PostItemsResponse
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.main.homefeed.WallPresenter
import com.talnotec.app.network.ApiService
import com.talnotec.app.network.CustomObserver
import com.talnotec.app.utility.Utils
import java.util.UUID
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * The requests of one wall ("home", "fan" or "premium"). The wall fragment replaces its list with
 * every answer it observes, so each page is answered as the whole list loaded so far: a newer page
 * keeps the older posts already loaded, an older page is added after them.
 */
open class WallPostsProvider(
    private val presenter: WallPresenter,
    private val wall: String,
    private val postsList: MutableLiveData<PostItemsResponse?>
) : WallProvider {

    protected val mApiService: ApiService = TalnoTecApp.apiServiceInstance
    private val mCompositeSubscription = CompositeSubscription()

    private var posts: MutableList<Post> = mutableListOf()
    private var edge = false

    override fun getPosts(lastId: String, dir: String) {
        request(mApiService.getWallPosts(wall, lastId, dir), "getPosts", { response ->
            val page: List<Post> = response.data ?: emptyList()
            if (lastId.isEmpty()) {
                // Posts older than the newest page that were already loaded stay below it.
                val oldest = page.filter { !it.pinned }.minOfOrNull { it.integerId }
                val older = if (oldest == null) emptyList() else posts.filter { post ->
                    !post.pinned && post.integerId < oldest && page.none { it.id == post.id }
                }
                if (older.isEmpty()) edge = response.edge
                posts = (page + older).toMutableList()
            } else {
                posts.addAll(page.filter { post -> posts.none { it.id == post.id } })
                edge = response.edge
            }
            response.data = ArrayList(posts)
            response.edge = edge
            presenter.onDataReceived(response)
            postsList.postValue(response)
        }, { presenter.onError(it) })
    }

    override fun deletePost(postId: String?) {
        postId ?: return
        request(mApiService.deletePost(postId), "deletePost", { response ->
            posts.removeAll { it.id == postId }
            presenter.onPostDeleted(response)
        }, { presenter.onError(it) })
    }

    override fun likePost(postId: String, position: Int) {
        request(mApiService.likePost(postId), "likePost", { presenter.onPostLikedOrDisliked(position) },
                { presenter.onPostLikedOrDislikedError(it, position) },
                { presenter.onPostLikedOrDislikedNoNetworkError(position) })
    }

    override fun unlikePost(postId: String, position: Int) {
        request(mApiService.unlikePost(postId), "unlikePost", { presenter.onPostLikedOrDisliked(position) },
                { presenter.onPostLikedOrDislikedError(it, position) },
                { presenter.onPostLikedOrDislikedNoNetworkError(position) })
    }

    override fun reportPost(postId: String) {
        request(mApiService.reportPost(postId), "reportPost", { presenter.onPostReported(it.message ?: "") },
                { presenter.onPostReportError(it) })
    }

    override fun unSubscribe() {
        // clear() keeps the composite usable: the presenter outlives the fragment's view.
        mCompositeSubscription.clear()
    }

    /**
     * Answers on the main thread. An unauthorized request goes to onAuthenticationError, any other
     * error to onError with the server's text and an error id, and an error while offline to
     * onNoNetwork.
     */
    protected fun <T> request(observable: Observable<T>, where: String, onResult: (T) -> Unit,
                              onError: (String) -> Unit,
                              onNoNetwork: () -> Unit = { presenter.onNoNetworkConnection() }) {
        val subscription = observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CustomObserver<T>() {
                override fun onCompleted() {
                    TalnoTecLogger.d(TAG, "$where onCompleted")
                }

                override fun onNext(response: T) {
                    onResult(response)
                }

                override fun onCustomError(e: Throwable) {
                    val uuid = UUID.randomUUID().toString()
                    val message = Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid")
                    Utils.sendExceptionDetailsToFirebase(e, uuid, "$where-WallPostsProvider")
                    if (Utils.isUnauthorizedRequest(e)) {
                        presenter.onAuthenticationError(message)
                    } else {
                        onError(message)
                    }
                }

                override fun onNoNetworkConnection() {
                    onNoNetwork()
                }
            })
        mCompositeSubscription.add(subscription)
    }

    private companion object {
        const val TAG = "WallPostsProvider"
    }
}

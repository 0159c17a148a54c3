package com.talnotec.app.main.comments

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.data.models.response.authentication.MessageResponse
import com.talnotec.app.data.models.response.homefeed.CommentItemsResponse
import com.talnotec.app.data.models.response.homefeed.IdResponse
import com.talnotec.app.data.models.response.homefeed.PostItemResponse
import com.talnotec.app.data.models.response.homefeed.User
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.network.ApiService
import com.talnotec.app.network.CustomObserver
import com.talnotec.app.utility.Utils
import java.util.UUID
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The requests of the comments screen. Answers arrive on the main thread: onResult with the
 * response, onError with the error and its message (server text and error id), and, when the
 * device is offline at the time of the error, onNoNetwork.
 */
class CommentsProvider(private val onNoNetworkConnection: () -> Unit) {
    private val TAG = "CommentsProvider"

    private val mApiService: ApiService = TalnoTecApp.apiServiceInstance

    /**
     * The mention search still running, if any. A new search or a cancel unsubscribes it.
     */
    private var mentionsSubscription: Subscription? = null

    fun getPost(postId: String, onResult: (PostItemResponse) -> Unit, onError: (Throwable, String) -> Unit) {
        request(mApiService.getPost(postId), "getPost", onResult, onError)
    }

    fun getComments(postId: String, lastId: String?, direction: String,
                    onResult: (CommentItemsResponse) -> Unit, onError: (Throwable, String) -> Unit) {
        request(mApiService.getComments(postId, lastId, direction), "getComments", onResult, onError)
    }

    fun createComment(postId: String, msg: String, mentionedUserIds: List<String>, onResult: (IdResponse) -> Unit,
                      onError: (Throwable, String) -> Unit, onNoNetwork: () -> Unit) {
        val mentions = JsonArray()
        mentionedUserIds.forEach { mentions.add(it) }
        val comment = JsonObject()
        comment.addProperty("msg", msg)
        comment.add("mentions", mentions)
        request(mApiService.createComment(postId, comment), "createComment", onResult, onError, onNoNetwork)
    }

    fun deleteComment(commentId: String, onResult: (MessageResponse) -> Unit, onError: (Throwable, String) -> Unit) {
        request(mApiService.deleteComment(commentId), "deleteComment", onResult, onError)
    }

    fun reportComment(commentId: String, onResult: (MessageResponse) -> Unit, onError: (Throwable, String) -> Unit) {
        request(mApiService.reportComment(commentId), "reportComment", onResult, onError)
    }

    /**
     * like false unlikes.
     */
    fun likeComment(commentId: String, like: Boolean, onResult: (MessageResponse) -> Unit,
                    onError: (Throwable, String) -> Unit, onNoNetwork: () -> Unit) {
        val observable = if (like) mApiService.likeComment(commentId) else mApiService.unlikeComment(commentId)
        request(observable, "likeComment", onResult, onError, onNoNetwork)
    }

    /**
     * like false unlikes.
     */
    fun likePost(postId: String, like: Boolean, onResult: (MessageResponse) -> Unit,
                 onError: (Throwable, String) -> Unit, onNoNetwork: () -> Unit) {
        val observable = if (like) mApiService.likePost(postId) else mApiService.unlikePost(postId)
        request(observable, "likePost", onResult, onError, onNoNetwork)
    }

    fun reportPost(postId: String, onResult: (MessageResponse) -> Unit, onError: (Throwable, String) -> Unit) {
        request(mApiService.reportPost(postId), "reportPost", onResult, onError)
    }

    fun deletePost(postId: String, onResult: () -> Unit, onError: (Throwable, String) -> Unit) {
        request(mApiService.deletePost(postId), "deletePost", { onResult() }, onError)
    }

    /**
     * pin false unpins.
     */
    fun pinPost(postId: String, pin: Boolean, onResult: (MessageResponse) -> Unit, onError: (Throwable, String) -> Unit) {
        val observable = if (pin) mApiService.pinPost(postId) else mApiService.unpinPost(postId)
        request(observable, "pinPost", onResult, onError)
    }

    /**
     * A null username only cancels the search still running.
     */
    fun searchMentionUsers(username: String?, onResult: (MutableList<User>) -> Unit,
                           onError: (Throwable, String) -> Unit, onNoNetwork: () -> Unit) {
        mentionsSubscription?.unsubscribe()
        mentionsSubscription = username?.let {
            request(mApiService.searchMentionUsers(it), "searchMentionUsers", onResult, onError, onNoNetwork)
        }
    }

    private fun <T> request(observable: Observable<T>, where: String, onResult: (T) -> Unit,
                            onError: (Throwable, String) -> Unit,
                            onNoNetwork: () -> Unit = onNoNetworkConnection): Subscription {
        return observable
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
                    // The same id goes into the message shown and into the crash report.
                    val uuid = UUID.randomUUID().toString()
                    onError(e, Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid"))
                    Utils.sendExceptionDetailsToFirebase(e, uuid, "$where-CommentsProvider")
                }

                override fun onNoNetworkConnection() {
                    onNoNetwork()
                }
            })
    }
}

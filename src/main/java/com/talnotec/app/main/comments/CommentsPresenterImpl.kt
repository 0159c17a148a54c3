/*
 * Turns each comments-screen action into an API call and reports the outcome back to a
 * CommentsView. Every call goes through the private request helper. That helper subscribes on the
 * IO scheduler, delivers results on the Android main thread, and maps success, error and
 * no-network outcomes to lambdas supplied by the caller. Each error gets a fresh UUID that goes
 * both into the message given to the view and into the exception details sent to Firebase. The
 * only state kept is the running mention-search subscription, which each new search cancels.
 */
package com.talnotec.app.main.comments

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.data.models.response.authentication.MessageResponse
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.network.CustomObserver
import com.talnotec.app.utility.Utils
import java.util.UUID
import retrofit2.HttpException
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CommentsPresenterImpl(private val view: CommentsView, isFan: Boolean) : CommentsPresenter {
    private val TAG = "CommentsPresenterImpl"

    private val mApiService = TalnoTecApp.apiServiceInstance

    private var mentionsSubscription: Subscription? = null

    override fun getPost(postId: String) {
        // Load failures go to onPostReceivedError rather than the shared onError handler; a
        // missing network uses the default view callback.
        request(mApiService.getPost(postId), "getPost", { view.onPostReceived(it) }, { _, message -> view.onPostReceivedError(message) })
    }

    override fun getComments(postId: String, lastId: String?, direction: String) {
        // Failures go through onError, which also passes on the HTTP status code.
        request(mApiService.getComments(postId, lastId, direction), "getComments", { view.onCommentsReceived(it) }, ::onError)
    }

    override fun sendComment(postId: String, msg: String, mentionedUserIds: List<String>) {
        val comment = JsonObject()
        comment.addProperty("msg", msg)
        // Builds the request body. For example, msg "hi @ann" with ids ["u1"] becomes {"msg":"hi
        // @ann","mentions":["u1"]}, and an empty id list still sends an empty mentions array.
        comment.add("mentions", JsonArray().apply { mentionedUserIds.forEach { add(it) } })
        request(mApiService.createComment(postId, comment), "createComment", { view.onCommentSent(it) },
            { _, message -> view.onCommentSentError(message) }) {
            // Without network the view is told twice: once in general, and once as a failed send
            // with a null message.
            view.onNoNetworkConnection()
            view.onCommentSentError(null)
        }
    }

    override fun reportComment(commentId: String) {
        // Comment report failures share the post report error callback.
        request(mApiService.reportComment(commentId), "reportComment", { view.onCommentReported(it) }, { _, message -> view.onPostReportError(message) })
    }

    override fun deleteComment(commentId: String, position: Int) {
        request(mApiService.deleteComment(commentId), "deleteComment", { view.onCommentDeleted(it, position) }, ::onError)
    }

    override fun likeComment(commentId: String, position: Int) {
        // Like and unlike share one private helper, differing only in the endpoint observable; the
        // position is echoed back so the view can update that row.
        likeComment(mApiService.likeComment(commentId), position)
    }

    override fun unlikeComment(commentId: String, position: Int) {
        likeComment(mApiService.unlikeComment(commentId), position)
    }

    private fun likeComment(like: Observable<MessageResponse>, position: Int) {
        request(like, "likeComment", { view.onLikeCommentInteraction(it.message, position) },
            { _, message -> view.onLikeCommentInteractionError(message, position) }) {
            view.onNoNetworkConnection()
            // Offline is reported as a like failure carrying the NO_NETWORK text, so the view
            // handles it like any other failed like.
            view.onLikeCommentInteractionError(NO_NETWORK, position)
        }
    }

    override fun likePost(postId: String, position: Int) {
        likePost(mApiService.likePost(postId), position)
    }

    override fun unlikePost(postId: String, position: Int) {
        likePost(mApiService.unlikePost(postId), position)
    }

    private fun likePost(like: Observable<MessageResponse>, position: Int) {
        request(like, "likePost", { view.onLikePostInteraction(it.message, position) },
            { _, message -> view.onLikePostError(message, position) }) {
            view.onNoNetworkConnection()
            view.onLikePostError(NO_NETWORK, position)
        }
    }

    override fun reportPost(postId: String) {
        request(mApiService.reportPost(postId), "reportPost", { view.onPostReported(it.message) }, { _, message -> view.onPostReportError(message) })
    }

    override fun deletePost(postId: String) {
        request(mApiService.deletePost(postId), "deletePost", { view.onPostDeleted() }, ::onError)
    }

    override fun onPinPost(postId: String) {
        request(mApiService.pinPost(postId), "pinPost", { view.onPinPostSuccess(it.message) }, { _, message -> view.onPinPostError(message) })
    }

    override fun onUnPinPost(postId: String) {
        request(mApiService.unpinPost(postId), "unpinPost", { view.onUnPinPostSuccess(it.message) }, { _, message -> view.onUnPinPostError(message) })
    }

    override fun findUserMentions(username: String?) {
        // Cancels any search still in flight, so a slower earlier response cannot replace results
        // for newer text.
        mentionsSubscription?.unsubscribe()
        // A null username only cancels: the field becomes null and no request is made.
        mentionsSubscription = username?.let {
            // An empty result list is reported separately from a failure.
            request(mApiService.searchMentionUsers(it), "searchMentionUsers", { users ->
                if (users.isEmpty()) view.onEmptyUserMentions() else view.onRetrievedUserMentions(users)
            }, { _, _ -> view.onFailedToRetrievedUserMentions() }) {
                view.onNoNetworkConnection()
                view.onFailedToRetrievedUserMentions()
            }
        }
    }

    private fun onError(e: Throwable, message: String) {
        // Non-HTTP failures, such as IO errors, report code 0; an HttpException reports its
        // status, e.g. 404.
        view.onGetCommentsError(message, (e as? HttpException)?.code() ?: 0)
    }

    /**
     * Returns the Subscription so a caller can cancel it, though only findUserMentions keeps it.
     * onNoNetwork defaults to the view's generic callback; call sites override it when they must
     * also reset a row or a send state.
     */
    private fun <T> request(observable: Observable<T>, where: String, onResult: (T) -> Unit,
                            onError: (Throwable, String) -> Unit,
                            onNoNetwork: () -> Unit = { view.onNoNetworkConnection() }): Subscription {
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
                    val uuid = UUID.randomUUID().toString()
                    // The view callback runs before the Firebase report, so an exception thrown by
                    // the callback would skip the report.
                    onError(e, Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid"))
                    Utils.sendExceptionDetailsToFirebase(e, uuid, "$where-CommentsPresenterImpl")
                }

                override fun onNoNetworkConnection() {
                    onNoNetwork()
                }
            })
    }

    companion object {
        /**
         * Error text passed to the view for like failures while offline.
         */
        private const val NO_NETWORK = "No network connection"
    }
}

package com.talnotec.app.main.comments

import retrofit2.HttpException

/**
 * Passes the screen's requests to CommentsProvider and the answers back to the view. isFan tells
 * whether the post belongs to a fan wall; the backend serves both kinds of post at the same
 * paths, so the requests are the same.
 */
class CommentsPresenterImpl(private val view: CommentsView, isFan: Boolean) : CommentsPresenter {

    private val provider = CommentsProvider { view.onNoNetworkConnection() }

    override fun getPost(postId: String) {
        provider.getPost(postId, { view.onPostReceived(it) }, { _, message -> view.onPostReceivedError(message) })
    }

    override fun getComments(postId: String, lastId: String?, direction: String) {
        provider.getComments(postId, lastId, direction, { view.onCommentsReceived(it) }, { e, message ->
            view.onGetCommentsError(message, (e as? HttpException)?.code() ?: 0)
        })
    }

    /**
     * The view has shown the comment already; losing the connection meanwhile takes it back out,
     * as an error does.
     */
    override fun sendComment(postId: String, msg: String, mentionedUserIds: List<String>) {
        provider.createComment(postId, msg, mentionedUserIds, { view.onCommentSent(it) },
            { _, message -> view.onCommentSentError(message) },
            {
                view.onNoNetworkConnection()
                view.onCommentSentError(null)
            })
    }

    /**
     * A failure is shown like a failed post report, in a snackbar.
     */
    override fun reportComment(commentId: String) {
        provider.reportComment(commentId, { view.onCommentReported(it) }, { _, message -> view.onPostReportError(message) })
    }

    override fun deleteComment(commentId: String, position: Int) {
        provider.deleteComment(commentId, { view.onCommentDeleted(it, position) }, { e, message ->
            view.onGetCommentsError(message, (e as? HttpException)?.code() ?: 0)
        })
    }

    override fun likeComment(commentId: String, position: Int) {
        likeComment(commentId, true, position)
    }

    override fun unlikeComment(commentId: String, position: Int) {
        likeComment(commentId, false, position)
    }

    /**
     * The view toggled the like before asking; an error or a lost connection toggles it back.
     */
    private fun likeComment(commentId: String, like: Boolean, position: Int) {
        provider.likeComment(commentId, like, { view.onLikeCommentInteraction(it.message, position) },
            { _, message -> view.onLikeCommentInteractionError(message, position) },
            {
                view.onNoNetworkConnection()
                view.onLikeCommentInteractionError(NO_NETWORK, position)
            })
    }

    override fun likePost(postId: String, position: Int) {
        likePost(postId, true, position)
    }

    override fun unlikePost(postId: String, position: Int) {
        likePost(postId, false, position)
    }

    /**
     * The view toggled the like before asking; an error or a lost connection toggles it back.
     */
    private fun likePost(postId: String, like: Boolean, position: Int) {
        provider.likePost(postId, like, { view.onLikePostInteraction(it.message, position) },
            { _, message -> view.onLikePostError(message, position) },
            {
                view.onNoNetworkConnection()
                view.onLikePostError(NO_NETWORK, position)
            })
    }

    override fun reportPost(postId: String) {
        provider.reportPost(postId, { view.onPostReported(it.message) }, { _, message -> view.onPostReportError(message) })
    }

    override fun deletePost(postId: String) {
        provider.deletePost(postId, { view.onPostDeleted() }, { e, message ->
            view.onGetCommentsError(message, (e as? HttpException)?.code() ?: 0)
        })
    }

    override fun onPinPost(postId: String) {
        provider.pinPost(postId, true, { view.onPinPostSuccess(it.message) }, { _, message -> view.onPinPostError(message) })
    }

    override fun onUnPinPost(postId: String) {
        provider.pinPost(postId, false, { view.onUnPinPostSuccess(it.message) }, { _, message -> view.onUnPinPostError(message) })
    }

    override fun findUserMentions(username: String?) {
        provider.searchMentionUsers(username, { users ->
            if (users.isEmpty()) view.onEmptyUserMentions() else view.onRetrievedUserMentions(users)
        }, { _, _ -> view.onFailedToRetrievedUserMentions() }, {
            view.onNoNetworkConnection()
            view.onFailedToRetrievedUserMentions()
        })
    }

    companion object {
        /**
         * What the log gets when a like is taken back for a lost connection.
         */
        private const val NO_NETWORK = "No network connection"
    }
}

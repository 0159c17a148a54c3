package com.talnotec.app.main.comments

/**
 * Requests of the comments screen. Each answer comes back through the matching CommentsView call.
 */
interface CommentsPresenter {

    fun getPost(postId: String)

    /**
     * lastId "" (or null) with direction "" asks for the newest page; direction "prev" for the
     * page older than lastId.
     */
    fun getComments(postId: String, lastId: String?, direction: String)

    fun sendComment(postId: String, msg: String, mentionedUserIds: List<String>)

    fun reportComment(commentId: String)

    fun deleteComment(commentId: String, position: Int)

    fun likeComment(commentId: String, position: Int)

    fun unlikeComment(commentId: String, position: Int)

    fun likePost(postId: String, position: Int)

    fun unlikePost(postId: String, position: Int)

    fun reportPost(postId: String)

    fun deletePost(postId: String)

    fun onPinPost(postId: String)

    fun onUnPinPost(postId: String)

    /**
     * Searches users by username prefix. null only cancels a search still running, so that its
     * answer cannot replace the list shown for a bare "@".
     */
    fun findUserMentions(username: String?)
}

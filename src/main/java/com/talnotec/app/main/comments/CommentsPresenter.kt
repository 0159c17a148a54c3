/*
 * Operations the comments screen asks of its presenter: loading a post and its comments, comment
 * and post actions, pinning, and searching users to mention.
 */
package com.talnotec.app.main.comments

interface CommentsPresenter {
    fun getPost(postId: String)
    /**
     * lastId and direction select which page to load; a null lastId is passed to the request as
     * is.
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
    fun findUserMentions(username: String?)
}

/*
 * Wall operations: paged loading, deleting, liking, unliking and reporting posts, and cancelling
 * pending requests.
 */
package com.talnotec.app.main.wallbase

interface WallProvider {

    fun getPosts(lastId: String, dir: String)

    fun deletePost(postId: String?)

    fun likePost(postId: String, position: Int)

    fun unlikePost(postId: String, position: Int)

    fun reportPost(postId: String)

    fun unSubscribe()
}

package com.talnotec.app.main.wallbase

/**
 * The server side of a wall. Results go back to the wall's presenter.
 */
interface WallProvider {

    /**
     * lastId "" asks for the newest posts, otherwise dir "prev" asks for the posts older than lastId.
     */
    fun getPosts(lastId: String, dir: String)

    fun deletePost(postId: String?)

    fun likePost(postId: String, position: Int)

    fun unlikePost(postId: String, position: Int)

    fun reportPost(postId: String)

    fun unSubscribe()
}

package com.talnotec.app.main.homefeed

import com.talnotec.app.main.wallbase.WallBaseProvider
import com.talnotec.app.main.wallbase.WallPostsProvider

/**
 * The home (artist) wall's requests. Its pages go to WallBaseProvider.postsListHomeWall. Unlike
 * the fan walls, its posts can be pinned and unpinned.
 */
class ArtistWallProvider(private val presenter: WallPresenter) :
    WallPostsProvider(presenter, "home", WallBaseProvider.postsListHomeWall) {

    fun pinPost(postId: String) {
        request(mApiService.pinPost(postId), "pinPost", { presenter.onPinPostSuccess(it.message ?: "") },
                { presenter.onPinPostError(it) })
    }

    fun unpinPost(postId: String) {
        request(mApiService.unpinPost(postId), "unpinPost", { presenter.onUnPinPostSuccess(it.message ?: "") },
                { presenter.onUnPinPostError(it) })
    }
}

package com.talnotec.app.main.wallbase

import androidx.lifecycle.MutableLiveData
import com.talnotec.app.data.models.response.homefeed.PostItemsResponse

/**
 * The posts of each wall as the wall providers last answered them: the whole list loaded so far,
 * which the wall fragments observe and show.
 */
object WallBaseProvider {

    @JvmField
    val postsListHomeWall = MutableLiveData<PostItemsResponse?>()

    @JvmField
    val postsListFanWall = MutableLiveData<PostItemsResponse?>()

    @JvmField
    val postsListPremiumWall = MutableLiveData<PostItemsResponse?>()

    fun getPostsListHomeWall(): MutableLiveData<PostItemsResponse?> = postsListHomeWall
}

/*
 * Process-wide holders for the latest post lists of the home, fan and premium walls. They can be
 * observed as LiveData and are visible to Java as plain fields.
 */
package com.talnotec.app.main.wallbase

import androidx.lifecycle.MutableLiveData
import com.talnotec.app.data.models.response.homefeed.PostItemsResponse

object WallBaseProvider {

    @JvmField
    val postsListHomeWall = MutableLiveData<PostItemsResponse?>()

    @JvmField
    val postsListFanWall = MutableLiveData<PostItemsResponse?>()

    @JvmField
    val postsListPremiumWall = MutableLiveData<PostItemsResponse?>()

    fun getPostsListHomeWall() = postsListHomeWall
}

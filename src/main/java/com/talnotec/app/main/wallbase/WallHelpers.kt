/*
 * Wall steps shared by wall fragments, each taking a WallBaseFragment: showing the paging footer,
 * blocking or unblocking a post owner, redrawing afterwards, and updating the list after a post is
 * deleted.
 */
package com.talnotec.app.main.wallbase

import android.view.View
import com.talnotec.app.main.fanwall.adapter.FanWallAdapter
import com.talnotec.app.main.homefeed.adapter.HomeWallAdapter
import com.talnotec.app.main.homefeed.makepost.NewPost
import com.talnotec.app.utility.Utils

fun loadMoreHome(fragment: WallBaseFragment) = fragment.showFooter()

fun loadMoreFan(fragment: WallBaseFragment) = fragment.showFooter()

/**
 * A null user id skips the call entirely.
 */
suspend fun blockFanUser(fragment: WallBaseFragment, userId: String?) {
    userId?.let { fragment.blockOwnerPosts(it) }
}

suspend fun unblockFanUser(fragment: WallBaseFragment, userId: String?) {
    userId?.let { fragment.unblockOwnerPosts(it) }
}

/**
 * Redraws the rows the adapter already holds, then processes the response again. Unblocking does
 * exactly the same.
 */
fun WallBaseFragment.reloadAfterBlock() {
    adapter?.notifyDataSetChanged()
    processResponse()
}

fun WallBaseFragment.reloadAfterUnblock() = reloadAfterBlock()

fun homePostDeletedUpdate(fragment: WallBaseFragment) {
    // With one post or none left in the adapter, the delayed path runs. Otherwise the posts are
    // processed again at once. In both cases the pending new post is cleared afterwards.
    if ((fragment.adapter as HomeWallAdapter).currentList.size <= 1) fragment.processResponseDelayed() else fragment.processResponse()
    NewPost.getInstance().clear()
}

fun fanPostDeletedUpdate(fragment: WallBaseFragment) {
    if ((fragment.adapter as FanWallAdapter).currentList.size <= 1) {
        // The empty-state view appears only when online. Offline, the list and footer are still
        // hidden, so nothing shows.
        if (Utils.isConnectedToInternet()) fragment.binding.noContent.noContentContainer.visibility = View.VISIBLE
        fragment.binding.commentsRecyclerView.visibility = View.GONE
        fragment.hideFooter()
    } else {
        fragment.processResponse()
    }
    NewPost.getInstance().clear()
}

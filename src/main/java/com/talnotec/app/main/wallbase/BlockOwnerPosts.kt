/*
 * Flags every listed post by the given owner as blocked, resubmits the list to the fan wall
 * adapter, then launches reloadAfterBlock in the fragment's lifecycle scope.
 */
package com.talnotec.app.main.wallbase

import androidx.lifecycle.lifecycleScope
import com.talnotec.app.main.fanwall.adapter.FanWallAdapter
import kotlinx.coroutines.launch

suspend fun WallBaseFragment.blockOwnerPosts(
    ownerId: String
) {
    // Mark every not yet blocked post of this owner as blocked.
    val tempBlockList = (adapter as FanWallAdapter).currentList.toMutableList()

    for (i in 0 until (adapter as FanWallAdapter).currentList.size) {
        val post = (adapter as FanWallAdapter).currentList[i]
        if (post != null && post.owner.id == ownerId && !post.owner.isBlocked) {
            // The copy from toMutableList is shallow, so this flag change also reaches the posts
            // in currentList.
            tempBlockList[i].owner.setIsBlocked(true)
        }
    }
    (adapter as FanWallAdapter).submitList(tempBlockList)

    lifecycleScope.launch {
        reloadAfterBlock()
    }
}

/*
 * Clears the blocked flag on each listed post by the given owner, resubmits the fan wall list,
 * then launches reloadAfterUnblock on the fragment's lifecycle scope.
 */
package com.talnotec.app.main.wallbase

import androidx.lifecycle.lifecycleScope
import com.talnotec.app.main.fanwall.adapter.FanWallAdapter
import kotlinx.coroutines.launch

suspend fun WallBaseFragment.unblockOwnerPosts(
    ownerId: String
) {
    val tempUnBlockList = (adapter as FanWallAdapter).currentList.toMutableList()

    for (i in 0 until (adapter as FanWallAdapter).currentList.size) {
        val post = (adapter as FanWallAdapter).currentList[i]
        if (post != null && post.owner.id == ownerId && post.owner.isBlocked) {
            tempUnBlockList[i].owner.setIsBlocked(false)
        }
    }
    (adapter as FanWallAdapter).submitList(tempUnBlockList)

    lifecycleScope.launch {
        reloadAfterUnblock()
    }
}

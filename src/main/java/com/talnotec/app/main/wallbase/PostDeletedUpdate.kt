package com.talnotec.app.main.wallbase

import android.view.View
import com.talnotec.app.main.fanwall.adapter.FanWallAdapter
import com.talnotec.app.main.homefeed.adapter.HomeWallAdapter
import com.talnotec.app.main.homefeed.makepost.NewPost
import com.talnotec.app.utility.Utils

/**
 * Updates the home wall's views after a post was removed from its list. The removal is still
 * being diffed, so the list holds the removed post here: one post left means none now.
 */
fun homePostDeletedUpdate(fragment: WallBaseFragment) {
    if ((fragment.adapter as HomeWallAdapter).currentList.size <= 1) {
        fragment.processResponseDelayed()
    } else {
        fragment.processResponse()
    }
    NewPost.getInstance().clear()
}

/**
 * The fan wall's twin of homePostDeletedUpdate: an emptied fan wall shows its own empty view.
 */
fun fanPostDeletedUpdate(fragment: WallBaseFragment) {
    if ((fragment.adapter as FanWallAdapter).currentList.size <= 1) {
        if (Utils.isConnectedToInternet()) {
            fragment.binding.noContent.noContentContainer.visibility = View.VISIBLE
        }
        fragment.binding.commentsRecyclerView.visibility = View.GONE
        fragment.hideFooter()
    } else {
        fragment.processResponse()
    }
    NewPost.getInstance().clear()
}

/*
 * Pages the wall in as the user scrolls. Each scroll stores the last visible position on the
 * fragment. When loading is allowed, the list is non-empty, the edge flag is unset and the last
 * row is visible, it takes one of two paths. It either shows a no-internet snackbar, or clears
 * isLoading, runs the adapter's loadMore function and then calls requestPosts with "prev" and the
 * last item's id.
 */
package com.talnotec.app.main.wallbase

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.R
import com.talnotec.app.main.fanwall.adapter.FanWallAdapter
import com.talnotec.app.main.homefeed.adapter.HomeWallAdapter
import com.talnotec.app.main.homefeed.makepost.NewPost
import com.talnotec.app.utility.Utils
import kotlinx.coroutines.launch

class WallBaseScrollListener(private val fragment: WallBaseFragment) : RecyclerView.OnScrollListener() {
    override fun onScrolled(
        recyclerView: RecyclerView,
        dx: Int,
        dy: Int,
    ) {
        // While a new post is being made, scrolling never triggers paging or updates lastPosition.
        if (NewPost.getInstance().isNewPost) {
            return
        } else {
            // With any other layout manager, lastPosition keeps its previous value.
            val lm: LinearLayoutManager? = recyclerView.layoutManager as? LinearLayoutManager
            lm?.let {
                fragment.lastPosition = lm.findLastVisibleItemPosition()
            }

            when {
                // isLoading acts as a gate: it must be true before paging starts, and it is
                // cleared before the load.
                fragment.isHomeAdapter && fragment.isLoading -> {
                    // Example: with 20 items, paging starts only when item 19 is the last visible
                    // one and isEdgeHome is false.
                    if (fragment.lastPosition == (fragment.adapter as HomeWallAdapter).currentList.size - 1 &&
                        (fragment.adapter as HomeWallAdapter).currentList.isNotEmpty() &&
                        !fragment.isEdgeHome
                    ) {
                        // A dy of 0 still reaches the online branch; the offline snackbar needs a
                        // downward scroll (dy > 0).
                        if (dy >= 0) {
                            if (!Utils.isConnectedToInternet() && dy > 0) {
                                fragment.snackbarHelper?.showSnackBarWithText(
                                    fragment.getString(R.string.snackbar_no_internet)
                                )
                            } else if (Utils.isConnectedToInternet()) {
                                fragment.isLoading = false
                                fragment.lifecycleScope.launch {
                                    // invokeOnCompletion runs after loadMoreHome ends, also on
                                    // failure or cancellation, and reads the last item at that
                                    // moment.
                                    loadMoreHome(fragment)
                                }.invokeOnCompletion {
                                    // Make request to get more posts.
                                    fragment.requestPosts(
                                        "prev",
                                        (fragment.adapter as HomeWallAdapter).currentList[(fragment.adapter as HomeWallAdapter).currentList.size - 1].id
                                    )
                                }
                            }
                        }
                    }
                }

                // Same flow for the fan wall, using FanWallAdapter, isEdgeFan and loadMoreFan.
                !fragment.isHomeAdapter && fragment.isLoading -> {
                    if (fragment.lastPosition == (fragment.adapter as FanWallAdapter).currentList.size - 1 &&
                        (fragment.adapter as FanWallAdapter).currentList.isNotEmpty() &&
                        !fragment.isEdgeFan
                    ) {
                        if (dy >= 0) {
                            if (!Utils.isConnectedToInternet() && dy > 0) {
                                fragment.snackbarHelper?.showSnackBarWithText(
                                    fragment.getString(R.string.snackbar_no_internet)
                                )
                            } else if (Utils.isConnectedToInternet()) {
                                fragment.isLoading = false
                                fragment.lifecycleScope.launch {
                                    loadMoreFan(fragment)
                                }.invokeOnCompletion {
                                    // Make request to get more posts.
                                    fragment.requestPosts(
                                        "prev",
                                        (fragment.adapter as FanWallAdapter).currentList[(fragment.adapter as FanWallAdapter).currentList.size - 1].id
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

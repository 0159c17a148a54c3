/*
 * Keeps the fragment's wall list in step with broadcasts about posts edited or deleted, users
 * blocked or unblocked and posts pinned or unpinned elsewhere. The intent action picks the branch,
 * and home actions touch only a home adapter. Fan actions are handled only when the boolean
 * TYPE_OF_FAN_WALL extra matches the fragment's isPremiumWallBoolean and the fragment is not the
 * home wall. Edits arrive as Post JSON and replace the entry with the same id in a copy of the
 * adapter's current list, which is then submitted. Deletes match on a post id the fragment keeps
 * rather than on intent data, and block, unblock and post-delete follow-ups run in the fragment's
 * lifecycleScope.
 */
package com.talnotec.app.main.wallbase

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.talnotec.app.getTAG
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.data.models.response.homefeed.Post
import com.talnotec.app.main.fanwall.adapter.FanWallAdapter
import com.talnotec.app.main.homefeed.adapter.HomeWallAdapter
import com.google.gson.GsonBuilder
import kotlinx.coroutines.launch

class PostChangeReceiver(
    private val fragment: WallBaseFragment
) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // With a null intent the action is null, and Kotlin's nullable equals returns false
        // against each string, so no branch runs.
        if (intent?.action.equals("home_post_edited_successfully")) {
            // Gson returns null when the extra is missing; the id access in the loop then throws
            // inside the try below and is only logged.
            val editedPost = GsonBuilder().create().fromJson<Post>(
                intent?.getStringExtra(WallBaseFragment.POST_EDITED), Post::class.java
            )

            // Home edits only touch a home adapter. The post to replace is found by the edited
            // post's id.
            if (fragment.isHomeAdapter) {
                val adapter = fragment.adapter as HomeWallAdapter
                val list = adapter.currentList.toMutableList()
                try {
                    // There is no break here: remove-then-add keeps the size, so the indices stay
                    // valid. Every entry with this id is replaced, and each match submits the list
                    // and calls processResponse again.
                    for (i in list.indices) {
                        if (list[i].id == editedPost.id) {
                            list.removeAt(i)
                            list.add(i, editedPost)
                            // The diff compares ts only, so the row is redrawn once the list is in.
                            adapter.submitList(list) { fragment.adapter?.notifyDataSetChanged() }
                            fragment.processResponse()
                        }
                    }
                } catch (e: Exception) {
                    TalnoTecLogger.e(getTAG(), e.toString())
                }
            }
        } else if (intent?.action.equals("fan_post_edited_successfully")) {
            // Only react to broadcasts meant for this kind of fan wall
            val typeOfWall =
                intent?.getBooleanExtra(WallBaseFragment.TYPE_OF_FAN_WALL, false) ?: return
            // A missing extra reads as false, so a premium wall (true) ignores a broadcast that
            // lacks it, while a non-premium wall (false) accepts it.
            if (fragment.isPremiumWallBoolean == typeOfWall) {

                // This is parsed only after the wall type matches, so broadcasts for the other
                // kind of fan wall cost no JSON work.
                val editedPost = GsonBuilder().create().fromJson<Post>(
                    intent.getStringExtra(WallBaseFragment.POST_EDITED), Post::class.java
                )

                if (!fragment.isHomeAdapter) {
                    val adapter = fragment.adapter as FanWallAdapter
                    val list = adapter.currentList.toMutableList()
                    try {
                        for (i in list.indices) {
                            if (list[i].id == editedPost.id) {
                                list.removeAt(i)
                                list.add(i, editedPost)
                                adapter.submitList(list) { fragment.adapter?.notifyDataSetChanged() }
                                fragment.processResponse()
                            }
                        }
                    } catch (e: Exception) {
                        TalnoTecLogger.e(getTAG(), e.toString())
                    }
                }
            }
        } else if (intent?.action.equals("home_post_deleted_successfully")) {
            if (fragment.isHomeAdapter) {
                val adapter = fragment.adapter as HomeWallAdapter
                val list = adapter.currentList.toMutableList()
                try {
                    // The id comes from the fragment, not the intent, so homeSelectedPostId must
                    // be set before this broadcast arrives.
                    for (i in list.indices) {
                        if (list[i].id == fragment.homeSelectedPostId) {
                            // removeAt shrinks the list, so the loop stops at the first match with
                            // break; going on would index past the new end. For example, with 3
                            // posts and a match at 0, indices 1 and 2 would point at a list of 2.
                            list.removeAt(i)
                            adapter.submitList(list)
                            // lifecycleScope cancels this follow-up if the fragment's lifecycle is
                            // destroyed before it runs.
                            fragment.lifecycleScope.launch {
                                homePostDeletedUpdate(fragment)
                            }
                            break
                        }
                    }
                } catch (e: Exception) {
                    TalnoTecLogger.e(getTAG(), e.toString())
                }
            }
        } else if (intent?.action.equals("fan_post_deleted_successfully")) {
            val typeOfWall =
                intent?.getBooleanExtra(WallBaseFragment.TYPE_OF_FAN_WALL, false) ?: return
            if (fragment.isPremiumWallBoolean == typeOfWall) {

                if (!fragment.isHomeAdapter) {
                    val adapter = fragment.adapter as FanWallAdapter
                    val list = adapter.currentList.toMutableList()
                    try {
                        for (i in list.indices) {
                            // Fan deletes match on fanSelectedPostId, which is kept apart from the
                            // home wall's selected id.
                            if (list[i].id == fragment.fanSelectedPostId) {
                                list.removeAt(i)
                                adapter.submitList(list)
                                fragment.lifecycleScope.launch {
                                    fanPostDeletedUpdate(fragment)
                                }
                                break
                            }
                        }
                    } catch (e: Exception) {
                        TalnoTecLogger.e(getTAG(), e.toString())
                    }
                }
            }
        } else if (intent?.action.equals("fan_wall_block_user")) {
            val typeOfWall =
                intent?.getBooleanExtra(WallBaseFragment.TYPE_OF_FAN_WALL, false) ?: return
            if (fragment.isPremiumWallBoolean == typeOfWall) {
                // userId is null when the extra is absent, and it is passed on unchanged.
                val userId = intent.getStringExtra(WallBaseFragment.POST_ID_BLOCK)
                // Blocking and unblocking act only on fan walls, and the home wall ignores both
                // broadcasts.
                if (!fragment.isHomeAdapter) {
                    fragment.lifecycleScope.launch {
                        blockFanUser(fragment, userId)
                    }
                }
            }
        } else if (intent?.action.equals("fan_wall_unblock_user")) {
            val typeOfWall =
                intent?.getBooleanExtra(WallBaseFragment.TYPE_OF_FAN_WALL, false) ?: return
            if (fragment.isPremiumWallBoolean == typeOfWall) {
                val userId = intent.getStringExtra(WallBaseFragment.POST_ID_BLOCK)
                if (!fragment.isHomeAdapter) {
                    fragment.lifecycleScope.launch {
                        unblockFanUser(fragment, userId)
                    }
                }
            }
        } else if (intent?.action.equals("comments_pin_post_return_artist_wall")) {
            if (fragment.isHomeAdapter) {
                // Pin broadcasts pass true and unpin broadcasts pass false, and only the home wall
                // reacts to them.
                fragment.pinUnPinActionOrError(true)
            }
        } else if (intent?.action.equals("comments_unpin_post_and_return_to_artist_wall")) {
            if (fragment.isHomeAdapter) {
                fragment.pinUnPinActionOrError(false)
            }
        }
    }
}

/*
 * Routes an incoming Intent to a screen or action. A data URI is handled as a deep link. A
 * non-null extras bundle without the listed marker keys is handled as a push notification. An
 * album_id extra opens a music album. Push extras are cleared and an unusable album_id is reset to
 * empty, so a repeat of the same intent does nothing more in those cases.
 */
package com.talnotec.app.main.navigation

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.talnotec.app.R
import com.talnotec.app.main.homefeed.HomeWallActivity
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.notifications.NotificationMarker
import com.talnotec.app.utility.UserDetails

class IntentHandler {
    companion object {
        /**
         * Only the first matching branch runs, so an intent with both a URI and notification
         * extras is handled as a deep link.
         */
        fun handleIntentData(intent: Intent, activity: BaseActivity) {
            if (intent.data != null) {
                handleDeepLink(intent, activity)
            } else if (intent.extras.isPushNotificationData()) {
                handleNotification(intent.extras, activity)
                // An empty bundle still passes the push check but has no uri or id, so a repeat
                // pass does nothing.
                intent.replaceExtras(Bundle())
            } else if (intent.hasExtra("album_id")) {
                intent.getStringExtra("album_id")?.let {
                    if (it.isNotEmpty())
                        // A non-empty album_id that is not a number opens nothing.
                        it.toIntOrNull()?.let { albumId -> NavigationRouter.goToMusicAlbumActivity(albumId, activity) }
                    else
                        intent.putExtra("album_id", "")
                } ?: intent.putExtra("album_id", "")
            }
        }

        private fun handleNotification(extras: Bundle?, activity: BaseActivity) {
            val notificationUri = extras?.getString("uri")

            // A viewed mark is sent only when the activity implements NotificationMarker and the
            // id parses as an Int: "12" marks 12, "abc" is skipped, and the uri is still routed.
            extras?.getString("id")
                ?.toIntOrNull()
                ?.let { id ->
                    (activity as? NotificationMarker)?.markNotificationAsViewed(id)
                }

            notificationUri?.let { NavigationRouter.routeTo(it, true, activity) }
        }

        private fun handleDeepLink(intent: Intent, activity: BaseActivity) {
            (activity as? HomeWallActivity)?.homeFeedFragment?.afterRefresh = false
            // The !! holds because handleIntentData calls this only when data is non-null.
            val uriString = intent.data!!.toString()
            // The host match ignores case; links to other hosts are ignored.
            if (uriString.contains(activity.resources.getString(R.string.universal_links_host), true)) {
                val uri = Uri.parse(uriString)
                when {
                    // "post" is checked first and ignores case, so ".../post/42" opens comments
                    // for "42" even if "login" also appears. The later keywords are
                    // case-sensitive.
                    uriString.lowercase().contains("post") -> {
                        val lastPathSegment = uri.lastPathSegment
                        if (!(lastPathSegment.isNullOrEmpty() || lastPathSegment.equals("-1", true)))
                            NavigationRouter.goToCommentsActivity(lastPathSegment, activity)
                    }
                    uriString.contains("password_reset") || uriString.contains("signup") -> {
                        // Authorization is paused while the user decides; cancelling turns it back
                        // on and runs it again.
                        activity.shouldAuthorizeUser = false
                        if (UserDetails.getInstance().isLoggedIn())
                            AlertDialog.Builder(activity)
                                .setTitle(R.string.logout_confirmation)
                                .setPositiveButton(R.string.continue_button_text) { dialog, _ ->
                                    dialog.dismiss()
                                    // Logout navigation happens only if logout() returns true.
                                    if (activity.logout())
                                        NavigationRouter.logOut(activity, intent.data)
                                }
                                .setNegativeButton(R.string.cancel) { dialog, _ ->
                                    dialog.dismiss()
                                    activity.shouldAuthorizeUser = true
                                    activity.authorizeUser()
                                }
                                .create()
                                .show()
                        else
                            NavigationRouter.logOut(activity, intent.data)
                    }
                    uriString.contains("login") -> NavigationRouter.logIn(activity)
                }
            }
        }

        private fun Bundle?.isPushNotificationData(): Boolean {
            // True for any non-null bundle without these keys, including an empty one.
            return this != null && !containsKey("live_stream_ended")
                && !containsKey("open_fuzzy_screen")
                && !containsKey("postId")
                && !containsKey("album_id")
        }
    }
}

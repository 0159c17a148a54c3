/*
 * Turns route strings and media links into Activity launches. routeTo splits a uri into a route
 * name and an asset id and maps the name through Routes to a screen class. It skips launches that
 * would reopen the current screen, and it can finish the caller afterwards. The other helpers
 * start specific screens with their extras, pick a video player, and log out by restarting at
 * ViewPagerActivity in a fresh task.
 */
package com.talnotec.app.main.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.authentication.ui.pager.ViewPagerActivity
import com.talnotec.app.data.models.response.homefeed.Post
import com.talnotec.app.data.models.response.homefeed.Video
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.main.comments.CommentsActivity
import com.talnotec.app.main.fanwall.FanWallActivity
import com.talnotec.app.main.homefeed.HomeWallActivity
import com.talnotec.app.main.homefeed.makepost.MakeAPostActivity
import com.talnotec.app.main.livearchive.LiveArchivesActivity
import com.talnotec.app.main.livestream.LiveStreamFeedActivity
import com.talnotec.app.main.livestream.player.VodPlayerActivity
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.music.albums.MusicActivity
import com.talnotec.app.main.music.singlealbum.MusicAlbumActivity
import com.talnotec.app.main.notifications.NotificationsActivity
import com.talnotec.app.main.photos.PhotosActivity
import com.talnotec.app.main.photos.SinglePhotoActivity
import com.talnotec.app.main.settings.SettingsActivity
import com.talnotec.app.main.subscriptions.SubscriptionActivity
import com.talnotec.app.main.videos.VideosActivity
import com.talnotec.app.main.vimeo.VimeoPlayerActivity
import com.talnotec.app.main.youtube.PlayVideoActivity
import com.talnotec.app.main.youtube.YoutubeActivity
import com.talnotec.app.utility.Utils

class NavigationRouter {

    companion object {

        private const val TAG = "NavigationRouter"

        fun routeTo(uri: String, finishCurrent: Boolean, activity: Activity) {
            // When the caller is SettingsActivity and its confirmLeave returns true for this uri,
            // routing stops here and nothing starts.
            if ((activity as? SettingsActivity)?.confirmLeave(uri) == true) {
                return
            }
            // Any uri starting with http, https included, goes to Utils.openURL instead of the
            // route table.
            if (uri.startsWith("http")) {
                Utils.openURL(activity, Uri.parse(uri))
                return
            }

            // Splits at the first slash: photos/42 gives route photos and asset 42, and a bare
            // photos gives an empty asset id through the empty default.
            val routeName = uri.substringBefore("/")
            val assetId = uri.substringAfter("/", "")
            // Matches on rawValue, not the enum name, so live resolves to liveVideo while the text
            // liveVideo resolves to nothing.
            val route = Routes.values().firstOrNull { it.rawValue == routeName }
            if (route == null) {
                TalnoTecLogger.d(TAG, "unknown route $uri")
                return
            }

            // This when is an expression over every Routes value, so adding a route will not
            // compile until it gets a branch here.
            val target: Class<out Activity> = when (route) {
                Routes.wall -> HomeWallActivity::class.java
                Routes.fanwall, Routes.premiumwall -> FanWallActivity::class.java
                Routes.notifications -> NotificationsActivity::class.java
                Routes.liveVideo -> LiveStreamFeedActivity::class.java
                Routes.liveArchives -> LiveArchivesActivity::class.java
                Routes.photos -> PhotosActivity::class.java
                Routes.videos -> VideosActivity::class.java
                Routes.music -> MusicActivity::class.java
                Routes.settings -> SettingsActivity::class.java
                Routes.logout -> {
                    // The safe call yields null when the caller is not a BaseActivity, and null !=
                    // false holds, so logOut runs then too; only a logout() that returns false
                    // skips it.
                    if ((activity as? BaseActivity)?.logout() != false) {
                        logOut(activity)
                    }
                    return
                }
            }

            val isPremiumWall = route == Routes.premiumwall
            // The fan and premium walls share FanWallActivity, so the same-screen check compares
            // the stored premium flag: asking for premiumwall while on the fan wall still
            // launches, and the flag is updated first.
            if (target == FanWallActivity::class.java) {
                if (activity is FanWallActivity && NavigationDrawerFragment.isPremiumWall() == isPremiumWall) {
                    return
                }
                NavigationDrawerFragment.setPremiumWall(isPremiumWall)
            } else if (target == activity.javaClass && assetId.isEmpty()) {
                return
            }

            val intent = Intent(activity, target)
            if (target == FanWallActivity::class.java) {
                intent.putExtra("isPremiumWall", isPremiumWall)
            }
            if (target == HomeWallActivity::class.java) {
                // CLEAR_TOP with SINGLE_TOP brings an existing home wall to the front and closes
                // the screens above it, instead of stacking another copy.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            if (assetId.isNotEmpty()) {
                intent.putExtra("assetId", assetId)
            }
            activity.startActivity(intent)

            // The home wall is never finished, even when finishCurrent is true.
            if (finishCurrent && activity !is HomeWallActivity) {
                activity.finish()
            }
        }

        fun goToCommentsActivity(postId: String, activity: Activity, isFromFanWall: Boolean = false, autoFocus: Boolean = true) =
            activity.startActivity(Intent(activity, CommentsActivity::class.java).putExtra(CommentsActivity.EXTRA_POST_ID, postId)
                .putExtra(CommentsActivity.EXTRA_IS_FROM_FAN_WALL, isFromFanWall).putExtra(CommentsActivity.EXTRA_AUTO_FOCUS, autoFocus))

        fun goToSubscriptionActivity(context: Context) = goTo(SubscriptionActivity::class.java, context)

        fun goToMusicAlbumActivity(albumId: Int, activity: Activity) =
            activity.startActivity(Intent(activity, MusicAlbumActivity::class.java).putExtra("albumId", albumId))

        fun goToMakeAPostActivity(bundle: Bundle, activity: Activity) = activity.startActivity(Intent(activity, MakeAPostActivity::class.java)
            .putExtras(bundle).apply { if (activity is FanWallActivity) putExtra("is_fan_extra", true) })

        fun goToMakeAPostActivity(bundle: Bundle, post: Post, activity: Activity) =
            activity.startActivity(Intent(activity, MakeAPostActivity::class.java).putExtras(bundle).putExtra("post", post))

        fun openDismissibleSinglePhotoActivity(activity: Activity, url: String?) =
            activity.startActivity(Intent(activity, SinglePhotoActivity::class.java).putExtra("url", url))

        /**
         * Takes the first non-empty link, in the order YouTube, Vimeo, HLS; when all three are
         * empty, it plays staticUrl in PlayVideoActivity.
         */
        fun openVideoPlaybackActivity(activity: Activity, video: Video) = when {
            !TextUtils.isEmpty(video.youtubeUrl) -> openYoutubePlayerActivity(activity, video.youtubeUrl)
            !TextUtils.isEmpty(video.vimeoUrl) -> openVimeoActivity(activity, video.vimeoUrl)
            !TextUtils.isEmpty(video.hlsUrl) -> openVodPlayerActivity(activity, video.hlsUrl)
            else -> activity.startActivity(Intent(activity, PlayVideoActivity::class.java).putExtra("videoUrl", video.staticUrl))
        }

        fun openVodPlayerActivity(context: Context, url: String?) =
            context.startActivity(Intent(context, VodPlayerActivity::class.java).putExtra("url_to_play", url))

        fun openVimeoActivity(context: Context, url: String?) =
            context.startActivity(Intent(context, VimeoPlayerActivity::class.java).putExtra("url", url))

        fun openYoutubePlayerActivity(context: Context, url: String?) =
            context.startActivity(Intent(context, YoutubeActivity::class.java).putExtra("videoId", youtubeVideoId(url)))

        /**
         * Null, or a value without a slash, is taken as an id already and returned unchanged.
         * Otherwise the v query parameter wins, then the last path segment: a link with v=abc
         * gives abc, and a path ending in /abc also gives abc.
         */
        private fun youtubeVideoId(url: String?): String? {
            if (url == null || !url.contains("/")) {
                return url
            }
            val uri = Uri.parse(url)
            return uri.getQueryParameter("v") ?: uri.lastPathSegment
        }

        fun logOut(activity: Activity, uri: Uri? = null) {
            // Runs on the UI thread, so a background callback may call it. A finishing activity is
            // skipped, so repeated calls do not start the login screen twice.
            activity.runOnUiThread {
                if (activity.isFinishing) return@runOnUiThread
                AccountCredentials.clearAccountCredentials(activity)
                val intent = Intent(activity, ViewPagerActivity::class.java)
                intent.data = uri
                // CLEAR_TASK with NEW_TASK empties the back stack, so back from the login screen
                // cannot return to signed-in screens; the optional uri travels as the intent data.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivity(intent)
                activity.finish()
            }
        }

        fun logIn(activity: Activity) = goTo(ViewPagerActivity::class.java, activity)

        fun removeTransitionAnimation(activity: Activity, finish: Boolean) {
            if (finish) {
                activity.finish()
            }
            // overridePendingTransition(0, 0) turns off the animation of the startActivity or
            // finish that just ran, so call this right after it.
            activity.overridePendingTransition(0, 0)
        }

        fun goTo(cls: Class<*>, context: Context) = context.startActivity(Intent(context, cls))
    }
}

/*
 * Reacts to live stream timestamp events on behalf of a BaseActivity, driving its banner and its
 * stream flags. The first timestamp fetches the stream's initial state if no URL is known yet.
 * Later timestamps only re-run handleStreamStatus. When the stream ends, notifications and manager
 * state are cleared and fetchedLiveStreamUrl is reset.
 */
package com.talnotec.app.main.mainActivity

import com.talnotec.app.fcm.LiveStreamTimestampListener
import com.talnotec.app.main.livestream.LiveStreamFeedActivity
import com.talnotec.app.main.managers.LiveStreamManager
import com.talnotec.app.utility.Utils

internal class BaseActivityLiveStreamTimestampListener(private val activity: BaseActivity) : LiveStreamTimestampListener {

    override fun onLiveStreamEnded() {
        Utils.cancelLiveBroadcastNotifications()
        LiveStreamManager.liveStreamEnded()
        activity.hideLiveStreamBanner()
        activity.liveStreamEnded = true
        // Reset so that the next stream's first timestamp fetches the stream state again.
        activity.fetchedLiveStreamUrl = false
        (activity as? LiveStreamFeedActivity)?.firebaseObjectCleared()
    }

    override fun onReadError(exception: Exception) {
    }

    override fun onLiveStreamTimestampChanged(timestamp: Long) {
        if (activity.fetchedLiveStreamUrl) {
            activity.handleStreamStatus()
        } else {
            // Set before the request starts, so timestamps that arrive while it is pending don't
            // start a second fetch.
            activity.fetchedLiveStreamUrl = true
            val streamURL = LiveStreamManager.getStreamURL()
            // With no usable URL, the initial state is requested first. Both callbacks passed in
            // re-run handleStreamStatus once the request ends.
            if (streamURL == null || streamURL.isBlank()) {
                LiveStreamManager.getInitStreamState(
                        {
                            activity.handleStreamStatus()
                        },
                        {
                            activity.handleStreamStatus()
                        },
                        BaseActivityLiveStreamErrorHandler(this, activity))
            } else {
                activity.handleStreamStatus()
            }
        }
    }
}

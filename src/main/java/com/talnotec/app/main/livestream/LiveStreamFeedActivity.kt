/*
 * Shows the live stream in a hosted player fragment and starts playback whenever a stream URL is
 * known. onCreate hosts the fragment through BaseActivity.hostFragment. Both onResume and
 * handleStreamStatus call playStream, which reads the URL cached by LiveStreamManager and does
 * nothing when it is null or blank. Buffering start only shows the player's buffering view, and
 * buffering end does nothing.
 */
package com.talnotec.app.main.livestream

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.managers.LiveStreamManager
import com.talnotec.exoplayer.interfaces.MediaBufferingCallback
import com.talnotec.exoplayer.ui.LivePlayerFragment

class LiveStreamFeedActivity : BaseActivity(), MediaBufferingCallback {

    private lateinit var livePlayerFragment: LivePlayerFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation hostFragment returns the fragment restored under the tag and never
        // calls this lambda.
        livePlayerFragment = hostFragment(savedInstanceState, LIVE_PLAYER_FRAGMENT_TAG) {
            LivePlayerFragment()
        } as LivePlayerFragment
    }

    override fun onResume() {
        super.onResume()
        playStream()
    }

    override fun handleStreamStatus() {
        super.handleStreamStatus()
        // Replays only while resumed and when no player exists, so a status update neither starts
        // playback in the background nor restarts a running stream.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) && livePlayerFragment.player == null) {
            playStream()
        }
    }

    fun firebaseObjectCleared() {
        livePlayerFragment.releasePlayer()
        finish()
    }

    override fun onBufferingStarted() {
        livePlayerFragment.showPlayerViewBuffering()
    }

    override fun onBufferingEnded() {
    }

    private fun playStream() {
        val streamUrl = LiveStreamManager.getStreamURL()
        if (!streamUrl.isNullOrBlank()) {
            livePlayerFragment.play(streamUrl)
        }
    }

    companion object {
        private const val LIVE_PLAYER_FRAGMENT_TAG = "live_player_fragment"
    }
}

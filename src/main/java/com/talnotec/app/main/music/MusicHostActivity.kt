/*
 * Base for music screens. It hosts one content fragment supplied by createFragment and drives
 * playback through a media browser connection, opened in onStart and closed in onStop. Play,
 * pause, seek and item playback go through the connection's transport controls and do nothing
 * while those are null. Connection events, resume and window focus reach the fragment only when it
 * implements the matching interface.
 */
package com.talnotec.app.main.music

import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import androidx.fragment.app.Fragment
import com.talnotec.app.main.IOnFocusListenable
import com.talnotec.app.main.billing.SubscriptionViewManager
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.mainActivity.MusicControl
import com.talnotec.app.music.MediaBrowserConnection
import com.talnotec.app.music.MediaConnectionProvider
import com.talnotec.app.music.MediaPlaybackProvider
import com.talnotec.app.music.OnServiceConnection

abstract class MusicHostActivity : BaseActivity(), MusicControl, MediaConnectionProvider,
    MediaPlaybackProvider, OnServiceConnection {

    override val mediaConnection = MediaBrowserConnection(this, this)

    private lateinit var fragment: Fragment

    abstract fun createFragment(): Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // createFragment is only called on a fresh start. After recreation the fragment restored
        // under "music" is reused.
        fragment = hostFragment(savedInstanceState, "music") { createFragment() }
    }

    override fun onStart() {
        super.onStart()
        mediaConnection.connect()
    }

    override fun onStop() {
        super.onStop()
        mediaConnection.disconnect()
    }

    override fun onResume() {
        super.onResume()
        // Skips fragments that have no view yet, since there are no premium views to update.
        if (fragment.view != null) {
            (fragment as? SubscriptionViewManager)?.updatePremiumViews()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        (fragment as? IOnFocusListenable)?.onWindowFocusChanged(hasFocus)
    }

    override fun onConnected() {
        connectionListener()?.onConnected()
    }

    override fun onDisconnected() {
        connectionListener()?.onDisconnected()
    }

    /**
     * Returns null while the fragment has no view, so connection events before its view exists, or
     * after it is destroyed, are dropped.
     */
    private fun connectionListener() = if (fragment.view != null) fragment as? OnServiceConnection else null

    override fun pauseMedia() {
        pause()
    }

    override fun playForItem(item: MediaBrowserCompat.MediaItem) {
        // Passes the item's media id and its description extras to playFromMediaId.
        mediaConnection.transportControls?.playFromMediaId(item.mediaId, item.description.extras)
    }

    override fun play() {
        mediaConnection.transportControls?.play()
    }

    override fun pause() {
        mediaConnection.transportControls?.pause()
    }

    override fun seekTo(position: Long) {
        mediaConnection.transportControls?.seekTo(position)
    }
}

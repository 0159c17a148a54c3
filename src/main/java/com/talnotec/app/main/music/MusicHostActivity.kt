package com.talnotec.app.main.music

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

/**
 * A screen that hosts one music fragment: it connects to the music service while started, tells
 * the fragment when the service connects, and passes playback commands to the service.
 */
abstract class MusicHostActivity : BaseActivity(), MusicControl, MediaConnectionProvider,
    MediaPlaybackProvider, OnServiceConnection {

    override val mediaConnection = MediaBrowserConnection(this, this)

    /** Set by the subclass in onCreate. */
    protected lateinit var fragment: Fragment

    override fun onStart() {
        super.onStart()
        mediaConnection.connect()
    }

    /**
     * The fragment unsubscribes in its own onStop, which super runs, before the disconnect.
     */
    override fun onStop() {
        super.onStop()
        mediaConnection.disconnect()
    }

    /**
     * Back from the subscription screen the premium state may have changed.
     */
    override fun onResume() {
        super.onResume()
        if (fragment.view != null) {
            (fragment as? SubscriptionViewManager)?.updatePremiumViews()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        (fragment as? IOnFocusListenable)?.onWindowFocusChanged(hasFocus)
    }

    /**
     * A fragment without its view yet subscribes in its onStart instead.
     */
    override fun onConnected() {
        if (fragment.view != null) {
            (fragment as? OnServiceConnection)?.onConnected()
        }
    }

    override fun onDisconnected() {
        if (fragment.view != null) {
            (fragment as? OnServiceConnection)?.onDisconnected()
        }
    }

    override fun pauseMedia() {
        pause()
    }

    override fun playForItem(item: MediaBrowserCompat.MediaItem) {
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

/*
 * Hosts the videos list fragment and builds it from the launching intent's pick-mode flag and
 * asset id. It passes window focus changes on to that fragment. It can also pause music playback
 * by briefly connecting to the music service's media session and pausing only if something is
 * playing.
 */
package com.talnotec.app.main.videos

import android.content.ComponentName
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.fragment.app.Fragment
import com.talnotec.app.main.IOnFocusListenable
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.mainActivity.MusicControl

class VideosActivity : BaseActivity(), MusicControl {

    private lateinit var videosListFragment: Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The factory lambda reads the intent. Pick mode is false when the extra is missing, and
        // the asset id is null when absent.
        videosListFragment = hostFragment(savedInstanceState, VIDEOS_FRAGMENT_TAG) {
            VideosListFragment.newInstance(intent.getBooleanExtra(PICK_MODE, false), intent.getStringExtra(ASSET_ID))
        }
    }

    /**
     * Only a fragment that implements IOnFocusListenable is told about focus changes. Any other
     * fragment is skipped.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        (videosListFragment as? IOnFocusListenable)?.onWindowFocusChanged(hasFocus)
    }

    override fun pauseMedia() {
        // lateinit lets the connection callback refer to the browser it is passed to, before
        // construction finishes.
        lateinit var mediaBrowser: MediaBrowserCompat
        mediaBrowser = MediaBrowserCompat(this, ComponentName(this, MUSIC_SERVICE),
                object : MediaBrowserCompat.ConnectionCallback() {
                    override fun onConnected() {
                        val controller = MediaControllerCompat(this@VideosActivity, mediaBrowser.sessionToken)
                        // Pauses only while playing. A null playback state counts as not playing,
                        // so nothing is sent.
                        if (controller.playbackState?.state == PlaybackStateCompat.STATE_PLAYING) {
                            controller.transportControls.pause()
                        }
                        // Disconnects after handling, so a successful connection is not left open.
                        mediaBrowser.disconnect()
                    }
                }, null)
        mediaBrowser.connect()
    }

    companion object {
        const val PICK_MODE = "pickMode"
        const val ASSET_ID = "assetId"
        private const val VIDEOS_FRAGMENT_TAG = "videos_list_fragment"
        private const val MUSIC_SERVICE = "com.talnotec.app.music.MusicService"
    }
}

/*
 * Wraps one SimpleExoPlayer bound to a PlayerView and turns its listener events into
 * PlayerCallback and MediaBufferingCallback calls. The constructor builds the player, sets audio
 * attributes, registers the listener and attaches the view, so the instance is live as soon as it
 * exists. Callers set a media path, optionally a resume position, and then call startPlay; play
 * and pause toggle playback afterwards. destroyPlayer detaches the view and releases the
 * underlying player. Errors pass through the overridable handlePlayerError.
 */
package com.talnotec.exoplayer.player

import android.content.Context
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.video.VideoSize
import com.talnotec.exoplayer.interfaces.MediaBufferingCallback
import com.talnotec.exoplayer.interfaces.PlayerCallback

open class TalnoTecExoPlayer(context: Context?, private val playerView: PlayerView) {

    /**
     * context!! throws NullPointerException during construction when null is passed, even though
     * the parameter type accepts null.
     */
    protected val exoPlayer: SimpleExoPlayer = SimpleExoPlayer.Builder(context!!).build()
    private val playerCallbacks = mutableListOf<PlayerCallback>()
    private val bufferingCallbacks = mutableListOf<MediaBufferingCallback>()
    /**
     * Set when playback stops because playWhenReady went false. A later playWhenReady of true is
     * then reported as a resume and not only as a play.
     */
    private var paused = false

    private val listener = object : Player.Listener {
        override fun onPlaybackStateChanged(state: Int) {
            when (state) {
                // Each dispatch iterates over a copy of the list, so a callback may add callbacks
                // during the loop without a ConcurrentModificationException.
                Player.STATE_IDLE -> playerCallbacks.toList().forEach { it.onVideoIdle() }
                Player.STATE_BUFFERING -> bufferingCallbacks.toList().forEach { it.onBufferingStarted() }
                Player.STATE_READY -> bufferingCallbacks.toList().forEach { it.onBufferingEnded() }
                Player.STATE_ENDED -> playerCallbacks.toList().forEach { it.onVideoCompleted() }
            }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            if (isPlaying) {
                playerCallbacks.toList().forEach { it.onVideoPlay() }
            } else if (!exoPlayer.playWhenReady) {
                // Reached only when playWhenReady is false. A stop while playWhenReady is still
                // true (buffering, end or error) reports no pause.
                paused = true
                playerCallbacks.toList().forEach { it.onVideoPause() }
            }
        }

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            // A resume therefore reaches callbacks as onVideoResume here, and as onVideoPlay from
            // onIsPlayingChanged once playback actually runs.
            if (playWhenReady && paused) {
                paused = false
                playerCallbacks.toList().forEach { it.onVideoResume() }
            }
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            playerCallbacks.toList().forEach { it.onVideoSizeChanged(videoSize.width, videoSize.height) }
        }

        override fun onPlayerError(error: ExoPlaybackException) {
            handlePlayerError(error)
        }
    }

    init {
        // false means ExoPlayer does not handle audio focus itself; focus is left to the caller,
        // for example BasePlayerFragment.requestAudioFocus.
        exoPlayer.setAudioAttributes(AudioAttributes.DEFAULT, false)
        exoPlayer.addListener(listener)
        playerView.player = exoPlayer
    }

    val currentPosition: Long
        get() = exoPlayer.currentPosition

    fun setVideoPath(path: String?) {
        // A null path leaves any earlier media item in place.
        path?.let { exoPlayer.setMediaItem(MediaItem.fromUri(it)) }
    }

    fun setResumePosition(position: Long) {
        // Seeks within the current media item. When called before startPlay, playback begins from
        // this position.
        exoPlayer.seekTo(position)
    }

    fun startPlay() {
        // Needs a media item from setVideoPath first. playWhenReady then starts playback as soon
        // as the player is ready.
        exoPlayer.prepare()
        exoPlayer.playWhenReady = true
    }

    fun play() {
        exoPlayer.play()
    }

    fun pause() {
        exoPlayer.pause()
    }

    fun destroyPlayer() {
        // The view is detached before release so it no longer holds a released player. The lists
        // are cleared so no callback is notified afterwards.
        playerView.player = null
        exoPlayer.removeListener(listener)
        exoPlayer.release()
        playerCallbacks.clear()
        bufferingCallbacks.clear()
    }

    fun addPlayerCallback(callback: PlayerCallback) {
        playerCallbacks.add(callback)
    }

    fun addBufferingCallback(callback: MediaBufferingCallback) {
        bufferingCallbacks.add(callback)
    }

    /**
     * Default handling passes the error to every PlayerCallback. LivePlayer overrides it to
     * recover from BehindLiveWindowException.
     */
    protected open fun handlePlayerError(error: ExoPlaybackException) {
        playerCallbacks.toList().forEach { it.onVideoError(error) }
    }
}

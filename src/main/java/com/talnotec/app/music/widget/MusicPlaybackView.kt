/*
 * A playback bar with a title, a play/pause button and a seek bar. It reports the user's taps and
 * seeks to a Callback. play and pause set the button icon and the bar position. play also starts a
 * tick every 500 ms on the main thread that runs the update callback. The tick stops on the next
 * play or pause call and when the view leaves the window.
 */
package com.talnotec.app.music.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.talnotec.app.R

class MusicPlaybackView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface Callback {
        fun onSeekTo(position: Long)

        fun onPause()

        fun onPlay()
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_music_playback, this, true)
    }

    /**
     * These lookups run after the first init block has inflated the layout, because Kotlin runs
     * initializers in declaration order; above it they would find nothing.
     */
    private val titleView: TextView = findViewById(R.id.music_song_title)
    private val playPauseButton: ImageButton = findViewById(R.id.music_play_pause_button)
    private val seekBar: SeekBar = findViewById(R.id.music_seek_bar)
    private val ticker = Handler(Looper.getMainLooper())
    private var callback: Callback? = null
    private var updateCallback: (() -> Unit)? = null
    private var isPlaying = false

    /**
     * Reposts itself, so once started it keeps running until show or onDetachedFromWindow removes
     * it.
     */
    private val tick = object : Runnable {
        override fun run() {
            updateCallback?.invoke()
            ticker.postDelayed(this, UPDATE_INTERVAL)
        }
    }

    val progress: Int
        get() = seekBar.progress

    init {
        playPauseButton.setOnClickListener {
            // Chooses by the last state given to play or pause, not by the player's own state.
            if (isPlaying) callback?.onPause() else callback?.onPlay()
        }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {}

            override fun onStartTrackingTouch(bar: SeekBar) {}

            // Only the final position after a drag is reported, in the bar's own units, whose
            // maximum setMaxDuration sets.
            override fun onStopTrackingTouch(bar: SeekBar) {
                callback?.onSeekTo(bar.progress.toLong())
            }
        })
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun setUpdateCallback(updateCallback: () -> Unit) {
        this.updateCallback = updateCallback
    }

    fun setSongTitle(title: CharSequence?) {
        titleView.text = title
    }

    fun setMaxDuration(max: Int) {
        seekBar.max = max
    }

    /**
     * show removes any pending tick first, so repeated play calls never stack more than one tick.
     */
    fun play(position: Long) {
        show(true, position)
        ticker.postDelayed(tick, UPDATE_INTERVAL)
    }

    fun pause(position: Long) = show(false, position)

    private fun show(playing: Boolean, position: Long) {
        isPlaying = playing
        playPauseButton.setImageResource(if (playing) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play)
        seekBar.progress = position.toInt()
        ticker.removeCallbacks(tick)
    }

    /**
     * Extrapolates from the last reported position on the elapsedRealtime clock. For example,
     * position 10000 reported 1500 ms ago at speed 1 gives progress 11500, and at speed 0 it stays
     * 10000.
     */
    fun updateProgress(position: Long, lastPositionUpdateTime: Long, playbackSpeed: Float) {
        val elapsed = SystemClock.elapsedRealtime() - lastPositionUpdateTime
        seekBar.progress = (position + elapsed * playbackSpeed).toInt()
    }

    override fun onDetachedFromWindow() {
        ticker.removeCallbacks(tick)
        super.onDetachedFromWindow()
    }

    companion object {
        private const val UPDATE_INTERVAL = 500L
    }
}

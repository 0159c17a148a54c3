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

/**
 * The mini player: the track's title, a play/pause button and a seek bar. While playing it asks
 * its update callback for the progress every UPDATE_INTERVAL milliseconds.
 */
class MusicPlaybackView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface Callback {
        fun onSeekTo(position: Long)

        fun onPause()

        fun onPlay()
    }

    private val titleView: TextView
    private val playPauseButton: ImageButton
    private val seekBar: SeekBar
    private val ticker = Handler(Looper.getMainLooper())
    private var callback: Callback? = null
    private var updateCallback: (() -> Unit)? = null
    private var isPlaying = false

    private val tick = object : Runnable {
        override fun run() {
            updateCallback?.invoke()
            ticker.postDelayed(this, UPDATE_INTERVAL)
        }
    }

    /** The position shown, in milliseconds. */
    val progress: Int
        get() = seekBar.progress

    init {
        LayoutInflater.from(context).inflate(R.layout.view_music_playback, this, true)
        titleView = findViewById(R.id.music_song_title)
        playPauseButton = findViewById(R.id.music_play_pause_button)
        seekBar = findViewById(R.id.music_seek_bar)

        playPauseButton.setOnClickListener {
            if (isPlaying) callback?.onPause() else callback?.onPlay()
        }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(bar: SeekBar) {
            }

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
     * Shows the pause button and moves on from position.
     */
    fun play(position: Long) {
        isPlaying = true
        playPauseButton.setImageResource(android.R.drawable.ic_media_pause)
        seekBar.progress = position.toInt()
        ticker.removeCallbacks(tick)
        ticker.postDelayed(tick, UPDATE_INTERVAL)
    }

    /**
     * Shows the play button and stays at position.
     */
    fun pause(position: Long) {
        isPlaying = false
        playPauseButton.setImageResource(android.R.drawable.ic_media_play)
        seekBar.progress = position.toInt()
        ticker.removeCallbacks(tick)
    }

    /**
     * The position now, extrapolated from the position the player last reported.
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

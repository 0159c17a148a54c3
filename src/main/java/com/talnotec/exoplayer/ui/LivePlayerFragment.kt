/*
 * Hosts a live stream in a PlayerView. play stores the URL, tears down any existing LivePlayer,
 * builds a new one wired to the host activity's callbacks, and starts the stream only when
 * requestAudioFocus returns true. onStop releases the player. Regaining focus replays the stored
 * URL through the same path, so the stream restarts with a fresh player rather than resuming the
 * paused one.
 */
package com.talnotec.exoplayer.ui

import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.talnotec.exoplayer.R
import com.talnotec.exoplayer.interfaces.MediaBufferingCallback
import com.talnotec.exoplayer.interfaces.PlayerCallback
import com.talnotec.exoplayer.player.LivePlayer
import com.google.android.exoplayer2.ui.PlayerView

class LivePlayerFragment : BasePlayerFragment() {

	private lateinit var playerView: PlayerView
	private var bufferingView: View? = null
	private var liveStreamUrl: String? = null

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		val view = inflater.inflate(R.layout.fragment_liveplayer, container, false)
		playerView = view.findViewById(R.id.player_view)!!
		bufferingView = playerView.findViewById(com.google.android.exoplayer2.ui.R.id.exo_buffering)
		// Tints the buffering spinner's indeterminate drawable gray, and only while the fragment
		// is attached to an activity.
		activity?.resources?.let {
			val progressBarColor = it.getColor(R.color.grayColor)
			(bufferingView as ProgressBar).indeterminateDrawable.setColorFilter(progressBarColor, PorterDuff.Mode.MULTIPLY)
		}
		return view
	}

	override fun onStop() {
		super.onStop()
		releasePlayer()
	}

	fun showPlayerViewBuffering() {
		bufferingView?.visibility = View.VISIBLE
	}

	fun play(streamUrl: String?) {
		this.liveStreamUrl = streamUrl
		// Releasing first means each call discards the previous player before initPlayer assigns a
		// new one.
		releasePlayer()
		initPlayer()
		if (requestAudioFocus()) {
			startVideo(streamUrl)
		}
	}

	fun releasePlayer() {
		player?.destroyPlayer()
		player = null
	}

	private fun initPlayer() {
		player = LivePlayer(activity, playerView)
		if (activity is PlayerCallback) {
			player?.addPlayerCallback(activity as PlayerCallback)
		}
		if (activity is MediaBufferingCallback) {
			player?.addBufferingCallback(activity as MediaBufferingCallback)
		}
	}

	private fun startVideo(videoUrl: String?) {
		// A null or blank URL only logs; the new player stays created but is never started.
		if (!videoUrl.isNullOrBlank()) {
			player?.setVideoPath(videoUrl)
			player?.startPlay()
		} else {
			Log.e("LivePlayerFragment", "startVideo: Video URL was null or empty.")
		}
	}

	override fun onAudioFocusLost() {
		player?.pause()
	}

	override fun onAudioFocusGained() {
		// play rebuilds the player instead of unpausing it, so an empty stored URL leaves the
		// player paused.
		if (!TextUtils.isEmpty(liveStreamUrl)) {
			play(liveStreamUrl)
		}
	}
}

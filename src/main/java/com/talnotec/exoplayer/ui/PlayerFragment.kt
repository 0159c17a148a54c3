/*
 * Plays one video URL taken from the fragment arguments, with an optional layout override. The
 * player is created in onResume and destroyed in onStop. The position is saved in between, so a
 * returning fragment seeks back to it. The fragment registers itself as a player callback: play
 * requests audio focus, and pause or completion releases it. Focus changes in turn play or pause
 * the player.
 */
package com.talnotec.exoplayer.ui

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.talnotec.exoplayer.R
import com.talnotec.exoplayer.interfaces.PlayerCallback
import com.talnotec.exoplayer.player.TalnoTecExoPlayer
import com.google.android.exoplayer2.ui.PlayerView

class PlayerFragment : BasePlayerFragment(), PlayerCallback {
	/**
	 * Null until the first onStop; once set, it marks a return to the fragment and is used as the
	 * resume point.
	 */
	var currentPosition: Long? = null
	var url: String? = ""
	var layoutResourceId = R.layout.fragment_player
	lateinit var playerView: PlayerView
	private var bufferingView: View? = null

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		// Must run before inflation because the arguments can replace layoutResourceId.
		readArguments()
		val view = inflater.inflate(layoutResourceId, container, false)
		playerView = view.findViewById(R.id.player_view)!!
		bufferingView = playerView.findViewById(com.google.android.exoplayer2.ui.R.id.exo_buffering)
		activity?.resources?.let {
			val progressBarColor = it.getColor(R.color.grayColor)
			(bufferingView as ProgressBar).indeterminateDrawable.setColorFilter(progressBarColor, PorterDuff.Mode.MULTIPLY)
		}
		return view
	}

	override fun onResume() {
		super.onResume()
		initPlayer()
		player?.setVideoPath(url)
		if (currentPosition != null) {
			player?.setResumePosition(currentPosition!!)
		}
		if (requestAudioFocus()) {
			player?.startPlay()
		}
		// On a return, playback is started and then paused at once, so the saved frame shows
		// paused. Only the first resume, with a null position, keeps playing.
		if (currentPosition != null) {
			player?.pause()
		}
	}

	override fun onStop() {
		super.onStop()
		// Read before destroyPlayer; for example, a stored 12000 is handed to setResumePosition on
		// the next onResume.
		currentPosition = player?.currentPosition
		player?.destroyPlayer()
		player = null
	}

	private fun readArguments() {
		arguments?.let {
			url = it.getString(URL_TO_PLAY)
			// A missing layout key falls back to fragment_player.
			layoutResourceId = it.getInt(PLAYER_FRAGMENT_LAYOUT_RESOURCE_ID, R.layout.fragment_player)
		}
	}

	private fun initPlayer() {
		player = TalnoTecExoPlayer(activity, playerView)
		// Self-registration links audio focus to playback through onVideoPlay, onVideoPause and
		// onVideoCompleted.
		player?.addPlayerCallback(this)
		if (activity is PlayerCallback) {
			player?.addPlayerCallback(activity as PlayerCallback)
		}
	}

	override fun onAudioFocusGained() {
		player?.play()
	}

	override fun onAudioFocusLost() {
		player?.pause()
	}

	override fun onVideoPlay() {
		requestAudioFocus()
	}

	override fun onVideoPause() {
		releaseAudioFocus()
	}

	override fun onVideoResume() {

	}

	override fun onVideoCompleted() {
		releaseAudioFocus()
	}

	override fun onVideoIdle() {

	}

	override fun onVideoError(exception: Exception?) {

	}

	override fun onVideoSizeChanged(width: Int, height: Int) {

	}

	companion object {
		const val URL_TO_PLAY = "url_to_play"
		const val PLAYER_FRAGMENT_LAYOUT_RESOURCE_ID = "layout_resource_id"
		const val PLAYER_FRAGMENT_TAG = "player_fragment_tag"

		fun newInstance(url: String, layoutResourceId: Int): PlayerFragment {
			val bundle = Bundle()
			bundle.putString(URL_TO_PLAY, url)
			bundle.putInt(PLAYER_FRAGMENT_LAYOUT_RESOURCE_ID, layoutResourceId)
			val fragment = PlayerFragment()
			fragment.arguments = bundle
			return fragment
		}

        /**
         * Omits the layout key, so readArguments uses fragment_player.
         */
        fun newInstance(url: String): PlayerFragment {
			val bundle = Bundle()
			bundle.putString(URL_TO_PLAY, url)
			val fragment = PlayerFragment()
			fragment.arguments = bundle
			return fragment
		}
	}
}

/*
 * Player for live streams that recovers when playback falls behind the live window. It seeks to
 * the default live position and prepares again. Every other error goes to the base handler, which
 * reports it to the callbacks.
 */
package com.talnotec.exoplayer.player

import android.content.Context
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.ui.PlayerView

class LivePlayer(context: Context?, playerView: PlayerView) : TalnoTecExoPlayer(context, playerView) {

    override fun handlePlayerError(error: ExoPlaybackException) {
        if (error.type == ExoPlaybackException.TYPE_SOURCE && error.sourceException is BehindLiveWindowException) {
            exoPlayer.seekToDefaultPosition()
            exoPlayer.prepare()
        } else {
            super.handlePlayerError(error)
        }
    }
}

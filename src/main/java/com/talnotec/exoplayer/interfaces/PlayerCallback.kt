package com.talnotec.exoplayer.interfaces

/**
 * Playback events of a TalnoTecExoPlayer, on the main thread.
 */
interface PlayerCallback {
    fun onVideoIdle()
    fun onVideoPlay()
    fun onVideoPause()
    fun onVideoResume()
    fun onVideoSizeChanged(width: Int, height: Int)
    fun onVideoCompleted()
    fun onVideoError(exception: Exception?)
}

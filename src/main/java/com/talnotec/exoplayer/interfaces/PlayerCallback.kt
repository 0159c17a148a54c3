/*
 * Listener that TalnoTecExoPlayer fans playback events out to: idle, play, pause, resume, video
 * size, completion and errors.
 */
package com.talnotec.exoplayer.interfaces

interface PlayerCallback {
    fun onVideoIdle()
    fun onVideoPlay()
    fun onVideoPause()
    fun onVideoResume()
    fun onVideoSizeChanged(width: Int, height: Int)
    fun onVideoCompleted()
    fun onVideoError(exception: Exception?)
}

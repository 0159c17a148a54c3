/*
 * Listener that TalnoTecExoPlayer calls when it enters buffering and when it is ready again.
 */
package com.talnotec.exoplayer.interfaces

interface MediaBufferingCallback {
    fun onBufferingStarted()
    fun onBufferingEnded()
}

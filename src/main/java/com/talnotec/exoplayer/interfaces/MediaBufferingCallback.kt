package com.talnotec.exoplayer.interfaces

/**
 * Told when a player starts waiting for data and when it has enough to play again.
 */
interface MediaBufferingCallback {
    fun onBufferingStarted()
    fun onBufferingEnded()
}

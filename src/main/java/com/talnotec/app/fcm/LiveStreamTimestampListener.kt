package com.talnotec.app.fcm

/**
 * Told of the live stream's state: a stream started or is still running (its start timestamp),
 * the stream ended, or the state could not be read.
 */
interface LiveStreamTimestampListener {
    fun onLiveStreamEnded()

    fun onReadError(exception: Exception)

    fun onLiveStreamTimestampChanged(timestamp: Long)
}

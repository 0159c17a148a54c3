/*
 * Receiver for live stream end, read failures and timestamp updates.
 */
package com.talnotec.app.fcm

interface LiveStreamTimestampListener {
    fun onLiveStreamEnded()

    fun onReadError(exception: Exception)

    fun onLiveStreamTimestampChanged(timestamp: Long)
}

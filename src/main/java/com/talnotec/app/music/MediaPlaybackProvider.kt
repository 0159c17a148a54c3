package com.talnotec.app.music

import android.support.v4.media.MediaBrowserCompat

/**
 * Playback commands of the activity that hosts the album screen.
 */
interface MediaPlaybackProvider {
    fun playForItem(item: MediaBrowserCompat.MediaItem)

    fun play()

    fun pause()

    fun seekTo(position: Long)
}

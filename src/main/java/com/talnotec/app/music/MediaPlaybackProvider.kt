/*
 * Playback operations a component offers: start an item, resume, pause and seek.
 */
package com.talnotec.app.music

import android.support.v4.media.MediaBrowserCompat

interface MediaPlaybackProvider {
    fun playForItem(item: MediaBrowserCompat.MediaItem)

    fun play()

    fun pause()

    fun seekTo(position: Long)
}

/*
 * Called by the play-in-app button of ServicesPickerDialog with the item and position stored in
 * it.
 */
package com.talnotec.app.main.music.singlealbum

import android.support.v4.media.MediaBrowserCompat.MediaItem

interface PlayInAppCallback {
    fun playInApp(mediaItem: MediaItem?, position: Int)
}

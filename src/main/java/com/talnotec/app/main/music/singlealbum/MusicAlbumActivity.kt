/*
 * Single-album music screen. The intent's albumId, or 0 when missing, reaches the fragment as
 * album_id.
 */
package com.talnotec.app.main.music.singlealbum

import android.os.Bundle
import com.talnotec.app.main.music.MusicHostActivity

class MusicAlbumActivity : MusicHostActivity() {

    override fun createFragment() = MusicAlbumFragment().apply {
        arguments = Bundle().apply { putInt("album_id", intent.getIntExtra("albumId", 0)) }
    }
}

package com.talnotec.app.main.music.singlealbum

import android.os.Bundle
import com.talnotec.app.main.music.MusicHostActivity

/**
 * One album's tracks and the mini player. Extra "albumId" (Int).
 */
class MusicAlbumActivity : MusicHostActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val albumId = intent.getIntExtra(EXTRA_ALBUM_ID, 0)
        fragment = hostFragment(savedInstanceState, TAG) {
            MusicAlbumFragment().apply {
                arguments = Bundle().apply { putInt("album_id", albumId) }
            }
        }
    }

    companion object {
        const val EXTRA_ALBUM_ID = "albumId"
        private const val TAG = "MusicAlbumFragment"
    }
}

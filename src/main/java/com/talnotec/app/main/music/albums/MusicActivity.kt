package com.talnotec.app.main.music.albums

import android.os.Bundle
import com.talnotec.app.main.music.MusicHostActivity

/**
 * The albums grid. Extra "assetId" (optional): an album to open at once.
 */
class MusicActivity : MusicHostActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val assetId = intent.getStringExtra(EXTRA_ASSET_ID)
        fragment = hostFragment(savedInstanceState, TAG) {
            AlbumsGridFragment().apply {
                arguments = Bundle().apply { putString("assetId", assetId) }
            }
        }
    }

    companion object {
        const val EXTRA_ASSET_ID = "assetId"
        private const val TAG = "AlbumsGridFragment"
    }
}

/*
 * Music screen that shows the albums grid and passes the launching intent's assetId, possibly
 * null, to the fragment.
 */
package com.talnotec.app.main.music.albums

import android.os.Bundle
import com.talnotec.app.main.music.MusicHostActivity

class MusicActivity : MusicHostActivity() {

    override fun createFragment() = AlbumsGridFragment().apply {
        arguments = Bundle().apply { putString("assetId", intent.getStringExtra("assetId")) }
    }
}

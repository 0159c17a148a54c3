/*
 * Hosts one photos fragment chosen from the intent. Pick mode, or an artist or manager user, gets
 * ArtistPhotosFragment with the pick flag and asset id; everyone else gets FanPhotosFragment with
 * only the asset id. The pick flag defaults to false when absent, and the asset id may be null.
 */
package com.talnotec.app.main.photos

import android.os.Bundle
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.photos.artist.ArtistPhotosFragment
import com.talnotec.app.main.photos.fan.FanPhotosFragment
import com.talnotec.app.utility.UserDetails

class PhotosActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pickMode = intent.getBooleanExtra(EXTRA_PICK_MODE, false)
        val assetId = intent.getStringExtra(EXTRA_ASSET_ID)
        hostFragment(savedInstanceState, TAG) {
            if (pickMode || UserDetails.getInstance().isArtistOrManager) {
                ArtistPhotosFragment.newInstance(pickMode, assetId)
            } else {
                FanPhotosFragment.newInstance(assetId)
            }
        }
    }

    companion object {
        const val EXTRA_PICK_MODE = "pickMode"
        const val EXTRA_ASSET_ID = "assetId"
        private const val TAG = "PhotosFragment"
    }
}

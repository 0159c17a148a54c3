package com.talnotec.app.main.homefeed

import android.os.Bundle
import com.talnotec.app.main.mainActivity.BaseActivity

/**
 * The home wall, the root screen of a signed-in user. Its simple name is read as text by the
 * drawer and the wall, so it must not change.
 */
class HomeWallActivity : BaseActivity() {

    var homeFeedFragment: HomeWallFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        homeFeedFragment = hostFragment(savedInstanceState, TAG) { HomeWallFragment() } as HomeWallFragment
    }

    companion object {
        private const val TAG = "HomeWallFragment"
    }
}

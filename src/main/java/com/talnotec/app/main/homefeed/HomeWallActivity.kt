/*
 * Hosts the home wall fragment under a fixed tag and keeps a reference to it, cast to
 * HomeWallFragment, in homeFeedFragment for other code to reach.
 */
package com.talnotec.app.main.homefeed

import android.os.Bundle
import com.talnotec.app.main.mainActivity.BaseActivity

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

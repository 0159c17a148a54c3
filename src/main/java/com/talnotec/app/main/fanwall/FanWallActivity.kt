package com.talnotec.app.main.fanwall

import android.os.Bundle
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.navigation.NavigationDrawerFragment

/**
 * The fan wall, or the premium wall when the extra "isPremiumWall" is true. The wall fragment
 * fixes its kind from the drawer's flag when it is made, so the flag is set from the extra first,
 * and again whenever this screen shows.
 */
class FanWallActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        NavigationDrawerFragment.setPremiumWall(intent.getBooleanExtra(EXTRA_IS_PREMIUM_WALL, false))
        super.onCreate(savedInstanceState)
        hostFragment(savedInstanceState, TAG) { FanWallFragment() }
    }

    override fun onResume() {
        NavigationDrawerFragment.setPremiumWall(intent.getBooleanExtra(EXTRA_IS_PREMIUM_WALL, false))
        super.onResume()
    }

    companion object {
        const val EXTRA_IS_PREMIUM_WALL = "isPremiumWall"
        private const val TAG = "FanWallFragment"
    }
}

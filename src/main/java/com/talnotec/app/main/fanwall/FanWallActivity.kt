/*
 * Hosts the fan wall fragment and records on NavigationDrawerFragment whether this instance shows
 * the premium wall, as read from the launching intent's isPremiumWall extra.
 */
package com.talnotec.app.main.fanwall

import android.os.Bundle
import com.talnotec.app.R
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.navigation.NavigationDrawerFragment

class FanWallActivity : BaseActivity() {

    private var isPremiumWall = false

    override fun onCreate(savedInstanceState: Bundle?) {
        isPremiumWall = intent.getBooleanExtra("isPremiumWall", false)
        // Set before super.onCreate and before the fragment is created, so code that reads the
        // flag during creation sees this wall's value.
        NavigationDrawerFragment.setPremiumWall(isPremiumWall)
        super.onCreate(savedInstanceState)
        if (isPremiumWall) setTitle(R.string.item_premium_wall)
        hostFragment(savedInstanceState, "FanWallFragment") { FanWallFragment() }
    }

    override fun onResume() {
        // Restored on every resume because the flag lives on NavigationDrawerFragment, not on this
        // activity.
        NavigationDrawerFragment.setPremiumWall(isPremiumWall)
        super.onResume()
    }
}

/*
 * Hosts the live archives fragment, built from the pickMode and assetId extras, and relays
 * lifecycle events to it. Premium views are refreshed on resume, and window focus changes are
 * passed on when the fragment supports them. As MusicControl, it pauses background music through
 * MusicService.
 */
package com.talnotec.app.main.livearchive

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.talnotec.app.main.IOnFocusListenable
import com.talnotec.app.main.billing.SubscriptionViewManager
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.mainActivity.MusicControl
import com.talnotec.app.music.MusicService

class LiveArchivesActivity : BaseActivity(), MusicControl {

    /**
     * lateinit and set in onCreate, so onResume and onWindowFocusChanged depend on onCreate having
     * run first.
     */
    private lateinit var fragment: Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pickMode = intent.getBooleanExtra(EXTRA_PICK_MODE, false)
        val assetId = intent.getStringExtra(EXTRA_ASSET_ID)
        fragment = hostFragment(savedInstanceState, TAG) {
            LiveArchivesFragment.newInstance(pickMode, assetId)
        }
    }

    override fun onResume() {
        super.onResume()
        // Skipped until the fragment has a view, because updating premium views works on its
        // layout.
        if (fragment.view != null) {
            (fragment as? SubscriptionViewManager)?.updatePremiumViews()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        (fragment as? IOnFocusListenable)?.onWindowFocusChanged(hasFocus)
    }

    override fun pauseMedia() {
        MusicService.pause(this)
    }

    companion object {
        const val EXTRA_PICK_MODE = "pickMode"
        const val EXTRA_ASSET_ID = "assetId"
        private const val TAG = "LiveArchivesFragment"
    }
}

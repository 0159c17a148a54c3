package com.talnotec.app.main.settings

import android.os.Bundle
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.navigation.MenuItem
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.main.navigation.Routes

/**
 * Hosts SettingsFragment. Back goes to the fragment, and leaving for another screen goes
 * through confirmLeave, so unsaved profile edits are confirmed first.
 */
class SettingsActivity : BaseActivity() {

    private var settingsFragment: SettingsFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        settingsFragment = hostFragment(savedInstanceState, TAG) { SettingsFragment.newInstance() } as SettingsFragment
    }

    /**
     * An open drawer is closed first. Otherwise the fragment consumes Back: it asks first when
     * there are unsaved edits, else it closes the screen.
     */
    @Suppress("OVERRIDE_DEPRECATION")
    override fun onBackPressed() {
        if (navigationDrawerFragment?.isNavigationDrawerOpen() == true || settingsFragment?.onBackPressed() != true) {
            super.onBackPressed()
        }
    }

    /**
     * Called before this screen is left for the route uri (drawer, toolbar). With unsaved edits
     * the fragment asks first and, on yes, drops the edits and goes on to the route itself; true
     * is returned then and the caller must not navigate. False: nothing to confirm.
     */
    fun confirmLeave(uri: String): Boolean {
        val fragment = settingsFragment ?: return false
        if (!fragment.isUserDataEdited) {
            return false
        }
        when (uri) {
            Routes.wall.rawValue, Routes.liveVideo.rawValue, Routes.music.rawValue -> fragment.showLeaveConfirmationDialog(uri)
            else -> fragment.showLeaveConfirmationDialogNavigationDrawer(MenuItem("", "", uri, 0))
        }
        return true
    }

    /**
     * Opens the music albums after the leave dialog was confirmed.
     */
    fun goToMusicAlbumActivity() {
        NavigationRouter.routeTo(Routes.music.rawValue, true, this)
    }

    companion object {
        private const val TAG = "SettingsFragment"
    }
}

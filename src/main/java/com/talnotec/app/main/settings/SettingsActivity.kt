/*
 * Hosts the settings fragment and lets it intercept back presses and navigation while the user has
 * unsaved edits. confirmLeave returns true when it has shown a leave-confirmation dialog, which
 * tells the caller not to navigate yet, and false when there is no fragment or nothing was edited.
 */
package com.talnotec.app.main.settings

import android.os.Bundle
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.navigation.MenuItem
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.main.navigation.Routes

class SettingsActivity : BaseActivity() {

    private var settingsFragment: SettingsFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        settingsFragment = hostFragment(savedInstanceState, TAG) { SettingsFragment.newInstance() } as SettingsFragment
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onBackPressed() {
        // Back is handled by the activity when the drawer is open or when the fragment does not
        // consume it; a missing fragment counts as not consuming it.
        if (navigationDrawerFragment?.isNavigationDrawerOpen() == true || settingsFragment?.onBackPressed() != true) {
            super.onBackPressed()
        }
    }

    fun confirmLeave(uri: String): Boolean {
        val fragment = settingsFragment ?: return false
        if (!fragment.isUserDataEdited) {
            return false
        }
        when (uri) {
            // Wall, live video and music routes use the direct dialog; any other uri is wrapped in
            // a MenuItem for the drawer variant.
            Routes.wall.rawValue, Routes.liveVideo.rawValue, Routes.music.rawValue -> fragment.showLeaveConfirmationDialog(uri)
            else -> fragment.showLeaveConfirmationDialogNavigationDrawer(MenuItem("", "", uri, 0))
        }
        return true
    }

    fun goToMusicAlbumActivity() {
        NavigationRouter.routeTo(Routes.music.rawValue, true, this)
    }

    companion object {
        private const val TAG = "SettingsFragment"
    }
}

/*
 * After a one-second delay, opens either the home wall or the authentication pager, depending on
 * whether a user hash and user details are both stored. Before choosing, it resets the shared home
 * wall posts to null and clears the update dialog's shown flag. Incoming notification extras or a
 * data URI are forwarded to the next screen. The splash then finishes itself, so back navigation
 * does not return to it.
 */
package com.talnotec.app.authentication.ui.splashscreen

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.talnotec.app.R
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.authentication.ui.pager.ViewPagerActivity
import com.talnotec.app.dialogs.UpdateAppDialog
import com.talnotec.app.main.homefeed.HomeWallActivity
import com.talnotec.app.main.wallbase.WallBaseProvider
import com.talnotec.app.utility.UserDetails
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashScreenActivity : AppCompatActivity() {

    companion object {
        /**
         * Milliseconds, converted to Long for delay in both start paths.
         */
        private const val SPLASH_SCREEN_TIME = 1000
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WallBaseProvider.getPostsListHomeWall().postValue(null)
        // With an AppCompat theme the framework action bar can be null, and the safe call then
        // does nothing.
        this.actionBar?.hide()
        setContentView(R.layout.fragment_splash_screen)
        checkUserHash()
        UpdateAppDialog.messageShown = false
    }

    /**
     * opens the wall when a user hash and user details are saved, otherwise the authentication flow
     */
    private fun checkUserHash() {
        if (!TextUtils.isEmpty(AccountCredentials.userHash)
            && UserDetails.getInstance().hasData()
        ) {
            startWallActivity()
        } else {
            startAuthenticationActivity()
        }
    }

    private fun createIntentFromIntentData(): Intent {
        val extras: Bundle? = intent.extras
        // Extras take priority: if "type" or "uri" is present, every extra is copied and any data
        // URI is dropped; with neither key present, only intent.data is forwarded.
        val hasExtras = extras != null && (extras.containsKey("type")
                || extras.containsKey("uri"))

        val newIntent = Intent(this, HomeWallActivity::class.java)
        if (hasExtras) {
            // add extras from incoming intent to the new intent
            newIntent.putExtras(extras!!)
        } else if (intent.data != null) {
            newIntent.data = intent.data
        }
        // CLEAR_TASK together with NEW_TASK empties the current task, so the wall becomes its
        // root.
        newIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        return newIntent
    }

    private fun startWallActivity() {
        // lifecycleScope cancels this coroutine if the activity is destroyed during the delay, so
        // no screen is started then.
        lifecycleScope.launch {
            delay(SPLASH_SCREEN_TIME.toLong())
            startActivity(createIntentFromIntentData())
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            finish()
        }
    }

    private fun startAuthenticationActivity() {
        lifecycleScope.launch {
            delay(SPLASH_SCREEN_TIME.toLong())
            val intentAppAuth = Intent(this@SplashScreenActivity, ViewPagerActivity::class.java)
            // Unlike the wall path, extras are not forwarded here; only the data URI is.
            if (intent.data != null) {
                intentAppAuth.data = intent.data
            }
            startActivity(intentAppAuth)
            finish()
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }
}

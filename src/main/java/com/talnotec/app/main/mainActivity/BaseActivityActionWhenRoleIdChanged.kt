/*
 * Signs the user out when the role id changes, by saving a null token and opening the splash
 * screen from the app's current context. As a () -> Unit object, it can be passed wherever a plain
 * callback is expected.
 */
package com.talnotec.app.main.mainActivity

import android.content.Intent
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.authentication.ui.splashscreen.SplashScreenActivity
import com.talnotec.app.sharedpreferences.PersistedPreferences

/**
 * Action to be executed, when role-id has changed
 */
internal object BaseActivityActionWhenRoleIdChanged : () -> Unit {
    override fun invoke() {
        PersistedPreferences.getInstance().saveToken(TalnoTecApp.CurrentContext, null)
        val intent = Intent(TalnoTecApp.CurrentContext, SplashScreenActivity::class.java)
        TalnoTecApp.CurrentContext.startActivity(intent)
    }
}

/*
 * Checks two server verdicts after a real sign-in. First, it reads the User-Agent the app sends,
 * using a network interceptor added to a copy of the app's client. Second, it checks that a
 * revoked token sends the user back to sign-in. There, once the server deprecates the version, two
 * sign-in attempts still show exactly one update dialog.
 */
package com.talnotec.app.authentication

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.talnotec.app.AppTest
import com.talnotec.app.R
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.dialogs.UpdateAppDialog
import com.talnotec.app.sharedpreferences.PersistedPreferences
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class ServerVerdictTest : AppTest() {
    @Test
    fun unknownUserAndDeprecatedVersion() {
        val home = signIn("fan1")
        // Filled by a network interceptor on a builder copy of the app's private okHttpClient,
        // which is read by reflection. Network interceptors run after the application interceptors
        // that the copy keeps, so this is the header actually sent.
        var agent: String? = null
        (TalnoTecApp::class.java.getDeclaredField("okHttpClient").apply { isAccessible = true }.get(null) as OkHttpClient)
            .newBuilder().addNetworkInterceptor { agent = it.request().header("User-Agent"); it.proceed(it.request()) }.build()
            .newCall(Request.Builder().url(server.baseUrl() + "environment").build()).execute().close()
        val app = TalnoTecApp.instance
        assertEquals("android/com.talnotec.app/${app.versionName}/${app.versionCode}:3", agent)
        // An unknown token makes the next authorization fail, which starts the sign-in pager.
        PersistedPreferences.getInstance().saveToken(app, "revoked")
        home.authorizeUser()
        val login = launch<Activity>(nextIntent()!!.also { assertEquals("ViewPager", it.target()) })
        // From this point the server refuses this version code.
        server.deprecateVersion("${app.versionCode}")
        login.view<EditText>(R.id.sign_in_email).setText("fan1@talnotec.example")
        login.view<EditText>(R.id.sign_in_password).setText("fan1-pass")
        // Two clicks, yet the assertion expects a single message, so a repeated verdict must not
        // stack a second dialog.
        repeat(2) { login.view<TextView>(R.id.sign_in_button).performClick(); settle() }
        assertEquals(listOf("This version of the app is no longer supported. Please update the app."), ShadowDialog
            .getShownDialogs().filterIsInstance<UpdateAppDialog>().map { "${it.findViewById<TextView>(R.id.update_app_message).text}" })
    }
}

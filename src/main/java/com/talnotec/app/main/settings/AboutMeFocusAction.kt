/*
 * Waits 300 ms, then asks the settings screen to scroll until the whole about-me details view is
 * on screen; it returns without doing anything if the fragment has no view.
 */
package com.talnotec.app.main.settings

import android.graphics.Rect
import android.view.View
import com.talnotec.app.R
import kotlinx.coroutines.delay

suspend fun aboutMeFocusAction(fragment: SettingsFragment) {
    delay(300)
    val aboutMe = fragment.view?.findViewById<View>(R.id.about_me_details) ?: return
    aboutMe.requestRectangleOnScreen(Rect(0, 0, aboutMe.width, aboutMe.height))
}

package com.talnotec.app.main.settings

import android.graphics.Rect
import android.view.View
import com.talnotec.app.R
import kotlinx.coroutines.delay

/**
 * Runs when the about field gains focus: once the soft keyboard has had time to shrink the
 * window, the about field is scrolled into view above it.
 */
suspend fun aboutMeFocusAction(fragment: SettingsFragment) {
    delay(KEYBOARD_SHOW_DELAY_MS)
    val aboutMe = fragment.view?.findViewById<View>(R.id.about_me_details) ?: return
    aboutMe.requestRectangleOnScreen(Rect(0, 0, aboutMe.width, aboutMe.height))
}

private const val KEYBOARD_SHOW_DELAY_MS = 300L

/*
 * Maps a platform name to Platform ignoring case, so "iOS" gives IOS; any unknown name falls back
 * to ANDROID.
 */
package com.talnotec.app.main.subscriptions

object PlatformUtils {

    fun getPlatform(name: String): Platform {
        return when (name.lowercase()) {
            "ios" -> Platform.IOS
            "web" -> Platform.WEB
            "android" -> Platform.ANDROID
            else -> getDefaultText()
        }
    }

    fun getDefaultText(): Platform {
        return Platform.ANDROID
    }
}

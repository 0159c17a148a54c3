package com.talnotec.app.main.subscriptions

/**
 * Maps the server's payment platform names to Platform.
 */
object PlatformUtils {

    /**
     * "android", "ios" and "web" (any case); any other name counts as the default platform.
     */
    fun getPlatform(name: String): Platform {
        return when (name.lowercase()) {
            "ios" -> Platform.IOS
            "web" -> Platform.WEB
            "android" -> Platform.ANDROID
            else -> getDefaultText()
        }
    }

    /**
     * The platform shown when the user has no past payment: this app's store.
     */
    fun getDefaultText(): Platform {
        return Platform.ANDROID
    }
}

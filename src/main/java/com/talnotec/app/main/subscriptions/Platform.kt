package com.talnotec.app.main.subscriptions

import androidx.annotation.StringRes
import com.talnotec.app.R

/**
 * The store a subscription was bought in, with the name shown for it.
 */
enum class Platform(@StringRes val text: Int) {
    ANDROID(R.string.platform_android),
    IOS(R.string.platform_ios),
    WEB(R.string.platform_web)
}

/*
 * Platforms a subscription can be bought on, each with a string resource for its display name.
 */
package com.talnotec.app.main.subscriptions

import androidx.annotation.StringRes
import com.talnotec.app.R

enum class Platform(@StringRes val text: Int) {
    ANDROID(R.string.platform_android),
    IOS(R.string.platform_ios),
    WEB(R.string.platform_web)
}

/*
 * Splash-time authorisation source: authorise reports through the callback, and unSubscribe is for
 * teardown.
 */
package com.talnotec.app.authentication.ui.splashscreen

import com.talnotec.app.data.models.response.authentication.AuthorizationResponse

interface SplashProvider {
    fun authorise(callback: SplashProviderResponse.Callback<AuthorizationResponse>)
    fun unSubscribe()
}

package com.talnotec.app.authentication.ui.splashscreen

import com.talnotec.app.data.models.response.authentication.AuthorizationResponse

/**
 * Fetches the signed-in user's details (authorisation of the stored user hash).
 */
interface SplashProvider {
    fun authorise(callback: SplashProviderResponse.Callback<AuthorizationResponse>)
    fun unSubscribe()
}

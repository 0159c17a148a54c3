package com.talnotec.app.main.mainActivity

import android.content.Context
import com.talnotec.app.data.models.authentication.AppEnvironmentResponse

/**
 * The app environment: the artist's web address and premium offers, and the in-app purchase flag.
 */
interface EnvironmentProvider {
    fun hasInAppEnabled(context: Context): Boolean
    fun getAppEnvironment(apiKey: String, callback: EnvironmentProviderResponse.Callback<AppEnvironmentResponse>)
    fun unSubscribe()
}

/*
 * Contract for environment lookups, covering an in-app check, an async app environment fetch and
 * unSubscribe. BaseActivity passes its package name as apiKey and calls unSubscribe in onDestroy.
 */
package com.talnotec.app.main.mainActivity

import android.content.Context
import com.talnotec.app.data.models.authentication.AppEnvironmentResponse

interface EnvironmentProvider {
    fun hasInAppEnabled(context: Context): Boolean
    fun getAppEnvironment(apiKey: String, callback: EnvironmentProviderResponse.Callback<AppEnvironmentResponse>)
    fun unSubscribe()
}

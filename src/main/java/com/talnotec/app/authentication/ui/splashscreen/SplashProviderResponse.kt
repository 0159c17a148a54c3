/*
 * Three-way callback: a typed result, an error with an optional throwable and message, or no
 * network.
 */
package com.talnotec.app.authentication.ui.splashscreen

interface SplashProviderResponse {
    interface Callback<T> {
        fun onResult(response: T)
        fun onError(throwable: Throwable?, message: String?)
        fun onNoNetwork()
    }
}

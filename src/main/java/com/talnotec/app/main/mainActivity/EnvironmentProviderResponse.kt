/*
 * Callback pair that reports either one result or an error with its message.
 */
package com.talnotec.app.main.mainActivity

interface EnvironmentProviderResponse {
    interface Callback<T> {
        fun onResult(result: T)
        fun onError(throwable: Throwable, message: String)
    }
}

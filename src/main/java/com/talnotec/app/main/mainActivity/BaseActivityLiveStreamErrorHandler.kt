/*
 * Handles a failed live stream read by clearing the activity's fetched flag and hiding the banner.
 * It then forwards the error to the listener, wrapping any Throwable that is not an Exception.
 */
package com.talnotec.app.main.mainActivity

internal class BaseActivityLiveStreamErrorHandler(
    private val listener: BaseActivityLiveStreamTimestampListener,
    private val activity: BaseActivity
) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        activity.fetchedLiveStreamUrl = false
        activity.hideLiveStreamBanner()
        listener.onReadError(throwable as? Exception ?: Exception(throwable))
    }
}

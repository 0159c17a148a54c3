package com.talnotec.app.main.mainActivity

/**
 * Error handler of the live stream's URL fetch: the next timestamp fetches again, and the error
 * goes to the listener's read-error handling.
 */
internal class BaseActivityLiveStreamTimestampHandler3(
    private val listener: BaseActivityLiveStreamTimestampListener,
    private val activity: BaseActivity
) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        activity.fetchedLiveStreamUrl = false
        activity.hideLiveStreamBanner()
        listener.onReadError(throwable as? Exception ?: Exception(throwable))
    }
}

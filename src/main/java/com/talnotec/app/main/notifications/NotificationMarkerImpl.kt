package com.talnotec.app.main.notifications

import com.talnotec.app.TalnoTecApp
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.network.ApiService
import com.talnotec.app.network.CustomObserver
import com.talnotec.app.utility.Utils
import java.util.UUID
import okhttp3.ResponseBody
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Sends the "viewed" request for a notification opened outside the list (a push tap). onViewed
 * runs on the main thread once the server has marked it, e.g. to refresh the drawer's badge.
 * Failures are only logged and reported.
 */
class NotificationMarkerImpl(
    private val onViewed: () -> Unit = {}
) : NotificationMarker {

    private val mApiService: ApiService = TalnoTecApp.apiServiceInstance

    override fun markNotificationAsViewed(id: Int) {
        mApiService.viewNotification(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CustomObserver<ResponseBody>() {
                override fun onNext(responseBody: ResponseBody) {
                    onViewed()
                }

                override fun onCompleted() {
                }

                override fun onCustomError(e: Throwable) {
                    val uuid = UUID.randomUUID().toString()
                    TalnoTecLogger.d(TAG, "Could not mark notification $id as viewed", e)
                    Utils.sendExceptionDetailsToFirebase(e, uuid, "markNotificationAsViewed-NotificationMarkerImpl")
                }
            })
    }

    companion object {
        private const val TAG = "NotificationMarkerImpl"
    }
}

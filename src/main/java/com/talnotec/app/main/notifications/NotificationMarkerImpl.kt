/*
 * Marks a notification as viewed through the API without keeping the subscription. The request
 * runs on io, and the callbacks run on the main thread. Success runs onViewed, which does nothing
 * by default; a failure is only logged and reported, never passed back.
 */
package com.talnotec.app.main.notifications

import com.talnotec.app.TalnoTecApp
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.network.CustomObserver
import com.talnotec.app.utility.Utils
import java.util.UUID
import okhttp3.ResponseBody
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class NotificationMarkerImpl(
    private val onViewed: () -> Unit = {}
) : NotificationMarker {

    override fun markNotificationAsViewed(id: Int) {
        TalnoTecApp.apiServiceInstance.viewNotification(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CustomObserver<ResponseBody>() {
                override fun onNext(responseBody: ResponseBody) {
                    // Runs once per emitted response, on the main thread.
                    onViewed()
                }

                override fun onCompleted() {
                }

                override fun onCustomError(e: Throwable) {
                    TalnoTecLogger.d("NotificationMarkerImpl", "Could not mark notification $id as viewed", e)
                    Utils.sendExceptionDetailsToFirebase(e, UUID.randomUUID().toString(), "markNotificationAsViewed-NotificationMarkerImpl")
                }
            })
    }
}

/*
 * Sends the notifications screen's API requests through one helper that runs them on io, delivers
 * results on the main thread and tracks each subscription in a CompositeSubscription. Each result
 * goes to that request's presenter callback. The shown flag decides whether ordinary failures and
 * lost connectivity reach the presenter: the list and video requests pass true, and mark-as-viewed
 * passes false.
 */
package com.talnotec.app.main.notifications

import com.talnotec.app.TalnoTecApp
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.network.ApiService
import com.talnotec.app.network.CustomObserver
import com.talnotec.app.utility.Utils
import java.util.UUID
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class NotificationsProviderImpl(
    private val presenter: NotificationsPresenter
) : NotificationsProvider {

    private val mApiService: ApiService = TalnoTecApp.apiServiceInstance
    private val mCompositeSubscription = CompositeSubscription()

    override fun getNotifications(id: String, direction: String) {
        request(mApiService.getNotifications(id, direction), "getNotifications", true) {
            presenter.onDataReceived(it, direction)
        }
    }

    override fun viewNotification(notificationId: Int) {
        // With shown false, a failed mark-as-viewed stays silent unless the request is
        // unauthorized.
        request(mApiService.viewNotification(notificationId), "viewNotification", false) {
            presenter.onNotificationViewed(notificationId)
        }
    }

    override fun getVideoById(id: String) {
        request(mApiService.getLiveVideo(id), "getVideoById", true) { presenter.onVideoReceived(it) }
    }

    /**
     * where names the request in log and report text, shown decides whether the user sees
     * failures, and onResult receives each emitted value on the main thread.
     */
    private fun <T> request(observable: Observable<T>, where: String, shown: Boolean, onResult: (T) -> Unit) {
        val subscription = observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CustomObserver<T>() {
                override fun onNext(result: T) {
                    onResult(result)
                }

                override fun onCompleted() {
                }

                override fun onCustomError(e: Throwable) {
                    // Every failure is logged and reported with a new uuid, and the same uuid goes
                    // into the user message.
                    val uuid = UUID.randomUUID().toString()
                    TalnoTecLogger.d(TAG, "$where failed", e)
                    Utils.sendExceptionDetailsToFirebase(e, uuid, "$where-NotificationsProviderImpl")
                    val message = Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid")
                    // Unauthorized errors reach onAuthenticationError even when shown is false, so
                    // a rejected session is handled from any request.
                    if (Utils.isUnauthorizedRequest(e)) {
                        presenter.onAuthenticationError(message)
                    } else if (shown) {
                        presenter.onError(message)
                    }
                }

                // CustomObserver's no-network hook; it stays silent for requests made with shown
                // false.
                override fun onNoNetworkConnection() {
                    if (shown) presenter.onNoNetworkConnection()
                }
            })
        mCompositeSubscription.add(subscription)
    }

    companion object {
        private const val TAG = "NotificationsProvider"
    }
}

package com.talnotec.app.main.notifications

import com.talnotec.app.TalnoTecApp
import com.talnotec.app.data.models.response.live.LiveVideo
import com.talnotec.app.data.models.response.main.NotificationsResponse
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.network.ApiService
import com.talnotec.app.network.CustomObserver
import com.talnotec.app.utility.Utils
import java.util.UUID
import okhttp3.ResponseBody
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class NotificationsProviderImpl(
    private val presenter: NotificationsPresenter
) : NotificationsProvider {

    private val mApiService: ApiService = TalnoTecApp.apiServiceInstance
    private val mCompositeSubscription = CompositeSubscription()

    override fun getNotifications(id: String, direction: String) {
        val subscription = mApiService.getNotifications(id, direction)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CustomObserver<NotificationsResponse>() {
                override fun onNext(notificationsResponse: NotificationsResponse) {
                    // The requested direction goes back with the page, so the view knows where
                    // to put it.
                    presenter.onDataReceived(notificationsResponse, direction)
                }

                override fun onCompleted() {
                }

                override fun onCustomError(e: Throwable) {
                    reportError(e, "getNotifications-NotificationsProviderImpl")
                }

                override fun onNoNetworkConnection() {
                    presenter.onNoNetworkConnection()
                }
            })
        mCompositeSubscription.add(subscription)
    }

    override fun viewNotification(notificationId: Int) {
        val subscription = mApiService.viewNotification(notificationId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CustomObserver<ResponseBody>() {
                override fun onNext(responseBody: ResponseBody) {
                    presenter.onNotificationViewed(notificationId)
                }

                override fun onCompleted() {
                }

                /**
                 * Marking runs in the background for every shown row, so a failure is only logged
                 * and reported, not shown; a 401 still logs the user out.
                 */
                override fun onCustomError(e: Throwable) {
                    val uuid = UUID.randomUUID().toString()
                    TalnoTecLogger.d(TAG, "Could not mark notification $notificationId as viewed", e)
                    Utils.sendExceptionDetailsToFirebase(e, uuid, "viewNotification-NotificationsProviderImpl")
                    if (Utils.isUnauthorizedRequest(e)) {
                        presenter.onAuthenticationError(Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid"))
                    }
                }
            })
        mCompositeSubscription.add(subscription)
    }

    override fun getVideoById(id: String) {
        val subscription = mApiService.getLiveVideo(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CustomObserver<LiveVideo>() {
                override fun onNext(liveVideo: LiveVideo) {
                    presenter.onVideoReceived(liveVideo)
                }

                override fun onCompleted() {
                }

                override fun onCustomError(e: Throwable) {
                    reportError(e, "getVideoById-NotificationsProviderImpl")
                }

                override fun onNoNetworkConnection() {
                    presenter.onNoNetworkConnection()
                }
            })
        mCompositeSubscription.add(subscription)
    }

    /**
     * The same uuid goes to Firebase and into the message, so the two can be matched. A 401 goes
     * to the authentication handler instead of being shown.
     */
    private fun reportError(e: Throwable, where: String) {
        val uuid = UUID.randomUUID().toString()
        Utils.sendExceptionDetailsToFirebase(e, uuid, where)
        val message = Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid")
        if (Utils.isUnauthorizedRequest(e)) {
            presenter.onAuthenticationError(message)
        } else {
            presenter.onError(message)
        }
    }

    companion object {
        private const val TAG = "NotificationsProvider"
    }
}

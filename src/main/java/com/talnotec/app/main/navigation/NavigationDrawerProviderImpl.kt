/*
 * Runs the drawer's API requests through the shared ApiService with RxJava. The work runs on the
 * io scheduler, and results arrive on the Android main thread. Every subscription goes into one
 * CompositeSubscription, so unSubscribe can cancel all pending requests at once.
 */
package com.talnotec.app.main.navigation

import com.talnotec.app.TalnoTecApp
import com.talnotec.app.network.ApiService
import com.talnotec.app.network.CustomObserver
import com.talnotec.app.utility.Utils
import java.util.UUID
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class NavigationDrawerProviderImpl : NavigationDrawerProvider {

    private val mApiService: ApiService = TalnoTecApp.apiServiceInstance

    private val mCompositeSubscription = CompositeSubscription()

    override fun getEnvironment(callback: NavigationDrawerProvider.EnvironmentFetchResult) {
        // subscribeOn applies to the source wherever it sits in the chain, so the request still
        // runs on io while observeOn moves the callbacks to the main thread.
        val subscription = mApiService.getEnvironment()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(EnvironmentSubscription(callback))
        mCompositeSubscription.add(subscription)
    }

    override fun getNotificationsCount(callback: NavigationDrawerProvider.NotificationsCountResult) {
        val subscription = mApiService.getNotificationsCount()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : CustomObserver<NotificationsCountResponse>() {
                override fun onCompleted() {
                }

                override fun onNext(notificationsCountResponse: NotificationsCountResponse) {
                    callback.onSuccess(notificationsCountResponse.count)
                }

                // Each failure gets a fresh uuid that goes into both the user message and the
                // exception report, so the two can be matched.
                override fun onCustomError(e: Throwable) {
                    val uuid = UUID.randomUUID().toString()
                    callback.onError(e, Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid"))
                    Utils.sendExceptionDetailsToFirebase(e, uuid, "getNotificationsCount-NavigationDrawerProvider")
                }

            })
        mCompositeSubscription.add(subscription)
    }

    override fun unSubscribe() {
        // Unlike unsubscribe, clear leaves the composite usable, so requests made after this call
        // are still added and run.
        mCompositeSubscription.clear()
    }
}

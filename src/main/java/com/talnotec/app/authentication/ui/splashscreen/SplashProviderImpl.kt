/*
 * Requests authorisation from the API service on the io scheduler and hands the response, or an
 * error message, to the caller's callback on the main thread. Each request's subscription goes
 * into one CompositeSubscription, so unSubscribe cancels every pending request. Because clear is
 * used rather than unsubscribe, authorise can still be called afterwards. When there is no
 * network, a snackbar is shown and the callback is not called.
 */
package com.talnotec.app.authentication.ui.splashscreen

import com.talnotec.app.TalnoTecApp
import com.talnotec.app.R
import com.talnotec.app.data.models.response.authentication.AuthorizationResponse
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.network.ApiService
import com.talnotec.app.network.CustomObserver
import com.talnotec.app.utility.SnackbarHelper
import com.talnotec.app.utility.Utils
import java.util.UUID
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class SplashProviderImpl : SplashProvider {
    private val TAG = "SplashProviderImpl"

    private val mApiService: ApiService = TalnoTecApp.apiServiceInstance

    /**
     * Holds each subscription created by authorise until unSubscribe clears them.
     */
    private val mCompositeSubscription = CompositeSubscription()

    override fun authorise(callback: SplashProviderResponse.Callback<AuthorizationResponse>) {

        // subscribeOn applies to the source wherever it sits in the chain, so the request runs on
        // io while onNext and the error handlers run on the main thread.
        val subscription = mApiService.requestAuthorisation()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : CustomObserver<AuthorizationResponse>() {
                override fun onCompleted() {
                    TalnoTecLogger.d(TAG, "authorise onCompleted")
                }

                override fun onNext(authorizationResponse: AuthorizationResponse) {
                    callback.onResult(authorizationResponse)
                }

                override fun onCustomError(e: Throwable) {
                    // The same UUID goes into the callback message and the Firebase report, so an
                    // error the user sees can be matched to its report.
                    val randomUUIDString = UUID.randomUUID().toString()
                    val errorMessageWithUuid = Utils.errorMessageWithUuid(
                        e,
                        randomUUIDString,
                        "default_message_error_uuid"
                    )
                    callback.onError(e, errorMessageWithUuid)
                    Utils.sendExceptionDetailsToFirebase(e, randomUUIDString, "requestAuthorisation-SplashproviderImpl")
                }

                // The callback receives neither onResult nor onError in this case, so callers
                // waiting on it are not notified.
                override fun onNoNetworkConnection() {
                    val context = TalnoTecApp.CurrentContext
                    val snackbar = SnackbarHelper(context)
                    snackbar.showSnackBarWithText(context.getString(R.string.snackbar_no_internet))
                }
            })

        mCompositeSubscription.add(subscription)
    }

    override fun unSubscribe() {
        mCompositeSubscription.clear()
    }
}

/*
 * Supplies environment settings to the app. The in-app flag is read from a boolean resource, and
 * the app environment is fetched through the shared ApiService. The request runs on an io thread,
 * and results are delivered on the main thread to the caller's callback. A failure gets a
 * UUID-tagged message and is reported to Firebase, while a lost connection only shows a snackbar.
 * Every request subscription is kept in one composite, so unSubscribe can cancel any pending work
 * together, for example when the owning screen goes away.
 */
package com.talnotec.app.main.mainActivity

import android.content.Context
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.R
import com.talnotec.app.data.models.authentication.AppEnvironmentResponse
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.network.ApiService
import com.talnotec.app.network.CustomObserver
import com.talnotec.app.utility.SnackbarHelper
import com.talnotec.app.utility.Utils
import java.util.UUID
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class EnvironmentProviderImpl : EnvironmentProvider {

    /**
     * clear() on this composite unsubscribes its members but keeps it usable, so new requests
     * still work after unSubscribe.
     */
    private val mCompositeSubscription: CompositeSubscription = CompositeSubscription()
    private val mApiService: ApiService = TalnoTecApp.apiServiceInstance
    private val TAG = "EnvironmentProviderImpl"

    override fun hasInAppEnabled(context: Context): Boolean {
       return context.resources.getBoolean(R.bool.has_inapp)
    }

    override fun getAppEnvironment(apiKey: String, callback: EnvironmentProviderResponse.Callback<AppEnvironmentResponse>) {
        val subscription = mApiService.getAppEnvironment("API_KEY_PLACEHOLDER")
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(object : CustomObserver<AppEnvironmentResponse>() {
                    override fun onCompleted() {
                        TalnoTecLogger.d(TAG, "check invitation code " + " onCompleted");
                    }
                    override fun onNext(appEnvironmentResponse: AppEnvironmentResponse) {
                        callback.onResult(appEnvironmentResponse)
                    }

                    override fun onCustomError(e: Throwable) {
                        // The same UUID goes into the user-facing message and the Firebase report,
                        // so a reported error can be matched to what the user saw.
                        val uuid = UUID.randomUUID().toString()
                        callback.onError(e, Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid"))
                        Utils.sendExceptionDetailsToFirebase(e, uuid, "getAppEnvironment-EnvironmentProviderImpl")
                    }

                    // With no network, the callback is never invoked, so a caller waiting on
                    // onResult or onError gets neither.
                    override fun onNoNetworkConnection() {
                        val context = TalnoTecApp.CurrentContext
                        SnackbarHelper(context).showSnackBarWithText(context.getString(R.string.snackbar_no_internet))
                    }

                })
        mCompositeSubscription.add(subscription)
    }

    override fun unSubscribe() {
        mCompositeSubscription.clear()
    }
}

/*
 * Serves the wallet screen by fetching the coin balance, sending in-app purchases for server
 * validation and finding the platform of the latest past payment, all through the app's API
 * service. Each request runs on the IO scheduler and its result arrives on the main thread, with
 * failures first logged by one shared action. Depending on the method, results reach a caller's
 * callback, the presenter or both. The presenter may be null or swapped at any time, and every
 * subscription goes into one composite so that unSubscribe cancels all pending requests together.
 */
package com.talnotec.app.main.settings.wallet

import android.util.Log
import com.android.billingclient.api.Purchase
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.R
import com.talnotec.app.data.models.response.main.DataStringListResponse
import com.talnotec.app.data.models.response.wallet.WalletBalanceResponse
import com.talnotec.app.data.models.response.wallet.WalletPaymentResponse
import com.talnotec.app.getTalnoTecFormattedJson
import com.talnotec.app.getTAG
import com.talnotec.app.isSubscription
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.main.subscriptions.Platform
import com.talnotec.app.main.subscriptions.PlatformUtils
import com.talnotec.app.network.ApiService
import com.talnotec.app.network.CustomObserver
import com.talnotec.app.utility.Utils
import java.util.UUID
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class WalletProviderImpl (
    var mWalletPresenter: WalletPresenter?
) : WalletProvider {

    private val mApiService = TalnoTecApp.apiServiceInstance
    /**
     * Collects every request subscription, so the screen can cancel all outstanding calls in one
     * step.
     */
    private val mCompositeSubscription = CompositeSubscription()

    /**
     * Runs through doOnError before the observer's own error handling and only logs the message,
     * so it does not change what the observer receives.
     */
    private val mThrowableAction1 = Action1<Throwable> {throwable ->
        TalnoTecLogger.d(getTAG(), throwable.message)
    }

    override fun setWalletPresenter(presenter: WalletPresenter?){
        mWalletPresenter = presenter
    }

    override fun getBalance(callback: (balance: Int?, errorMessage: String?) -> Unit){
        val subscription = mApiService.getBalance()
            .subscribeOn(Schedulers.io())
            .doOnError(mThrowableAction1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CustomObserver<WalletBalanceResponse>(){
                override fun onNext(walletBalanceResponse: WalletBalanceResponse) {
                    // The callback runs only on success. On failure just the presenter hears back,
                    // so a caller must not wait on this callback for errors.
                    callback(walletBalanceResponse.balance, null)
                    mWalletPresenter?.onBalanceReceived(walletBalanceResponse.balance, null)
                }

                override fun onCompleted() {
                }

                override fun onCustomError(e: Throwable) {
                    TalnoTecLogger.d(getTAG(), "Error while getting user balance", e)
                    // The same id goes into the Firebase report and into the message shown to the
                    // user, which lets a reported message be matched to its logged exception.
                    val uuid = UUID.randomUUID().toString()
                    Utils.sendExceptionDetailsToFirebase(e, uuid, "getBalance")
                    // An unauthorized response is passed on as an authentication error instead of
                    // as a balance result.
                    if(Utils.isUnauthorizedRequest(e)){
                        mWalletPresenter?.onAuthenticationError(e.message)
                    }else{
                        // A balance of -1 together with a message tells the presenter that the
                        // fetch failed.
                        mWalletPresenter?.onBalanceReceived(
                            -1,
                            Utils.errorMessageWithUuid(
                                e,
                                uuid,
                                "Could not get your coin balance"
                            )
                        )
                    }

                }

                override fun onNoNetworkConnection() {
                    mWalletPresenter?.onNoNetworkConnection()
                }
            })
        mCompositeSubscription.add(subscription)
    }

    override fun sendPurchase(purchase: Purchase) {
        // With no presenter or no context, the purchase is not sent at all and no one is told.
        mWalletPresenter?.provideContext()?.let { context ->
            if(purchase.isSubscription(context)){
                mWalletPresenter?.onPaymentValidationReceived(purchase, context.getString(R.string.app_will_be_reloaded_prompt), null)
                return
            }
            val observer = object : CustomObserver<WalletPaymentResponse>(){
                override fun onNext(walletPaymentResponse: WalletPaymentResponse) {
                    // The server's message is used when present, otherwise a default success text.
                    val msg = walletPaymentResponse.msg ?: "Your coins have been added to your wallet."
                    mWalletPresenter?.onPaymentValidationReceived(purchase, msg, null)
                }

                override fun onCompleted() {
                }

                override fun onCustomError(e: Throwable) {
                    // A null exception message is replaced by a default, and that one text is used
                    // both for the log and for the presenter.
                    val msg = e.message ?: "Error while validating payment"
                    TalnoTecLogger.w(getTAG(), msg, e)

                    if(Utils.isUnauthorizedRequest(e)){
                        mWalletPresenter?.onAuthenticationError(e.message)
                    }else{
                        mWalletPresenter?.onPaymentValidationReceived(purchase, msg, e)
                    }
                }

                override fun onNoNetworkConnection() {
                    mWalletPresenter?.onNoNetworkConnection()
                }
            }

            val jObj = purchase.getTalnoTecFormattedJson()
            val subscription = mApiService.setInAppPayment(jObj)
                .subscribeOn(Schedulers.io())
                .doOnError(mThrowableAction1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
            mCompositeSubscription.add(subscription)
        }
    }

    override fun getActiveSubscriptionPlatform(callback: (Platform) -> Unit) {
        val subscription = mApiService.getPastPaymentPlatforms()
            .subscribeOn(Schedulers.io())
            .doOnError(mThrowableAction1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CustomObserver<DataStringListResponse>(){
                // Left empty, so with no network the callback never runs.
                override fun onNoNetworkConnection() {
                }

                override fun onNext(response: DataStringListResponse) {
                    // The last entry names the active platform; for data ["a", "b"] the result
                    // comes from "b". On an empty list, Kotlin's last() throws
                    // NoSuchElementException with the message "List is empty.", which the check in
                    // onCustomError matches.
                    callback(PlatformUtils.getPlatform(response.data.last()))
                }

                override fun onCustomError(e: Throwable?) {
                    try {
                        // No past payments yet: fall back to the default platform
                        if(e != null
                            && e.localizedMessage != null
                            && e.localizedMessage!!.contains("List is empty")){
                            // No past payments, so the caller gets the default platform.
                            callback(PlatformUtils.getDefaultText())
                        }else{
                            val uuid = UUID.randomUUID().toString()
                            // Any other error is only reported, and the callback is not called.
                            Utils.sendExceptionDetailsToFirebase(e, uuid, "getPastPaymentPlatforms/onCustomError")
                        }
                    }catch (ex: Exception){
                        // Catches any exception thrown by the reporting or the callback, so it
                        // stays inside this handler and is only logged.
                        Log.e("Get active subs", ex.toString())
                    }


                }

                override fun onCompleted() {
                }
            })
        mCompositeSubscription.add(subscription)
    }

    override fun unSubscribe() {
        // clear() cancels and removes the held subscriptions but, unlike unsubscribe(), leaves the
        // composite usable for later requests.
        mCompositeSubscription.clear()
    }


}

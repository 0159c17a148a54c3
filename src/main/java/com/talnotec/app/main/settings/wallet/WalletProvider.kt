/*
 * Wallet operations whose results arrive through callbacks: balance and active subscription
 * platform through lambdas, and purchase validation through the presenter set on it.
 */
package com.talnotec.app.main.settings.wallet

import com.android.billingclient.api.Purchase
import com.talnotec.app.main.subscriptions.Platform

interface WalletProvider {

    fun setWalletPresenter(presenter: WalletPresenter?)

    fun getBalance(callback: (balance: Int?, errorMessage: String?) -> Unit)

    fun sendPurchase(purchase: Purchase)

    fun getActiveSubscriptionPlatform(callback: (Platform) -> Unit)

    fun unSubscribe()
}

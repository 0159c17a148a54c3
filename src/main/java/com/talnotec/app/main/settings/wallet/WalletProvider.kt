package com.talnotec.app.main.settings.wallet

import com.android.billingclient.api.Purchase
import com.talnotec.app.main.subscriptions.Platform

/**
 * Wallet requests: the coin balance, purchase validation and the store of the active
 * subscription. Results go to the WalletPresenter set on the provider.
 */
interface WalletProvider {

    fun setWalletPresenter(presenter: WalletPresenter?)

    fun getBalance(callback: (balance: Int?, errorMessage: String?) -> Unit)

    fun sendPurchase(purchase: Purchase)

    fun getActiveSubscriptionPlatform(callback: (Platform) -> Unit)

    fun unSubscribe()
}

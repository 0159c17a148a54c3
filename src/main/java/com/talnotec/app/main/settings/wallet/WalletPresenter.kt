/*
 * Callbacks a wallet provider uses to report the balance, authentication and network problems, and
 * the server's answer to a sent purchase; provideContext may return null.
 */
package com.talnotec.app.main.settings.wallet

import android.content.Context
import com.android.billingclient.api.Purchase

interface WalletPresenter {

    fun onBalanceReceived(balance: Int?, errorMessage: String?)

    fun onAuthenticationError(message: String?)

    fun onNoNetworkConnection()

    fun provideContext(): Context?

    fun onPaymentValidationReceived(purchase: Purchase, message: String, error: Throwable?)
}

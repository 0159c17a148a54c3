package com.talnotec.app.main.settings.wallet

import android.content.Context
import com.android.billingclient.api.Purchase

/**
 * The screen that shows the wallet, as WalletProvider reports to it.
 */
interface WalletPresenter {

    /**
     * balance is -1 with an errorMessage when the balance could not be read.
     */
    fun onBalanceReceived(balance: Int?, errorMessage: String?)

    fun onAuthenticationError(message: String?)

    fun onNoNetworkConnection()

    fun provideContext(): Context?

    /**
     * message is the server's answer (or the reload prompt for a subscription); error is set
     * when the purchase was not accepted.
     */
    fun onPaymentValidationReceived(purchase: Purchase, message: String, error: Throwable?)
}

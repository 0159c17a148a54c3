/*
 * Wallet balance as an Int, defaulting to 0.
 */
package com.talnotec.app.data.models.response.wallet

class WalletBalanceResponse(
    val balance: Int = 0
)

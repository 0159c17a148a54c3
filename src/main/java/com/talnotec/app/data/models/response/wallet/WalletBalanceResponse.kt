package com.talnotec.app.data.models.response.wallet

/**
 * The signed-in user's coin balance.
 */
class WalletBalanceResponse(
    val balance: Int = 0
)

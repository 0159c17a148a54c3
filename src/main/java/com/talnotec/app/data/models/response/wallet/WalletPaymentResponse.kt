package com.talnotec.app.data.models.response.wallet

/**
 * The server's answer to a validated in-app payment.
 */
class WalletPaymentResponse(
    val msg: String? = null
)

/*
 * Payment result that carries optional msg text.
 */
package com.talnotec.app.data.models.response.wallet

class WalletPaymentResponse(
    val msg: String? = null
)

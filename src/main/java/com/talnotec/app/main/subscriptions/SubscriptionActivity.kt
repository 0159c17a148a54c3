/*
 * Lists purchasable subscriptions and coin packs from Google Play Billing and shows the wallet
 * balance and the active subscription platform. The billing client connects first, and once it is
 * ready both product types are queried, with a buy button added for each product. A completed
 * purchase is sent to the wallet provider for server validation. When validation succeeds, coin
 * purchases are consumed and unacknowledged subscriptions acknowledged, then the server's message
 * is shown. Each billing callback wraps its UI work in runOnUiThread.
 */
package com.talnotec.app.main.subscriptions

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ArrayRes
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.talnotec.app.R
import com.talnotec.app.isSubscription
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.main.settings.wallet.WalletPresenter
import com.talnotec.app.main.settings.wallet.WalletProviderImpl
import com.talnotec.app.utility.SnackbarHelper
import com.talnotec.app.utility.Utils
import java.util.UUID

class SubscriptionActivity : AppCompatActivity(), WalletPresenter, PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Receives this activity, which implements WalletPresenter, at construction.
     */
    private val walletProvider = WalletProviderImpl(this)
    private lateinit var billingClient: BillingClient
    private lateinit var billingStatusText: TextView
    private lateinit var productsLayout: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription)
        billingStatusText = findViewById(R.id.billing_status)
        productsLayout = findViewById(R.id.products)

        // The lambda ignores its result; the balance text is set only in onBalanceReceived.
        walletProvider.getBalance { _, _ -> }
        walletProvider.getActiveSubscriptionPlatform { platform ->
            findViewById<TextView>(R.id.subscription_platform).text = getString(R.string.subscription_platform, getString(platform.text))
        }

        // The billing library requires enablePendingPurchases before build; pending purchases are
        // later filtered out in onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build()
        billingClient.startConnection(this)
    }

    /**
     * Cancels wallet requests and closes the billing connection before the activity goes away.
     */
    override fun onDestroy() {
        walletProvider.unSubscribe()
        billingClient.endConnection()
        super.onDestroy()
    }

    /**
     * A failed setup is handled like a disconnect; on success both product groups are queried, and
     * each appends its buttons to the same layout.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        runOnUiThread {
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                onBillingServiceDisconnected()
            } else {
                queryProducts(BillingClient.SkuType.SUBS, R.array.subscription_skus)
                queryProducts(BillingClient.SkuType.INAPP, R.array.coin_skus)
            }
        }
    }

    /**
     * Clears any product buttons already added, so none stays on screen without a connection.
     */
    override fun onBillingServiceDisconnected() {
        runOnUiThread {
            billingStatusText.setText(R.string.billing_unavailable)
            productsLayout.removeAllViews()
        }
    }

    /**
     * Queries the SKU ids listed in the array resource and, on OK, adds one button per product
     * that launches the billing flow for it. The status text is set after each of the two queries
     * from the layout's total child count. Example: if subscriptions return none and coins return
     * three, it first reads no products, then ready.
     */
    private fun queryProducts(skuType: String, @ArrayRes skus: Int) {
        val params = SkuDetailsParams.newBuilder().setType(skuType).setSkusList(resources.getStringArray(skus).toList()).build()
        billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            runOnUiThread {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // An OK result with a null list adds nothing.
                    skuDetailsList?.forEach { skuDetails ->
                        productsLayout.addView(Button(this).apply {
                            text = "${skuDetails.title} ${skuDetails.price}"
                            setOnClickListener {
                                billingClient.launchBillingFlow(this@SubscriptionActivity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build())
                            }
                        })
                    }
                }
                billingStatusText.setText(if (productsLayout.childCount == 0) R.string.billing_no_products else R.string.billing_ready)
            }
        }
    }

    /**
     * Only PURCHASED items are sent to the server, so pending ones are skipped; a user cancel
     * shows nothing, and any other code shows a generic failure.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        runOnUiThread {
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> purchases
                    ?.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                    ?.forEach { walletProvider.sendPurchase(it) }
                BillingClient.BillingResponseCode.USER_CANCELED -> { }
                else -> showPaymentMessage(getString(R.string.billing_purchase_failed))
            }
        }
    }

    /**
     * An error message takes precedence over the balance; a null balance with no error shows 0.
     */
    override fun onBalanceReceived(balance: Int?, errorMessage: String?) {
        findViewById<TextView>(R.id.wallet_balance).text = errorMessage ?: getString(R.string.wallet_balance, balance ?: 0)
    }

    /**
     * Any authentication error logs the user out; the message itself is not shown.
     */
    override fun onAuthenticationError(message: String?) {
        NavigationRouter.logOut(this)
    }

    override fun onNoNetworkConnection() {
        SnackbarHelper(this).showSnackBarWithText(getString(R.string.snackbar_no_internet))
    }

    override fun provideContext(): Context = this

    /**
     * On failure the error is reported with a new UUID that is also put into the shown message,
     * and the purchase is neither consumed nor acknowledged. On success a non-subscription
     * purchase is consumed so it can be bought again, and a subscription is acknowledged only if
     * it is not acknowledged already.
     */
    override fun onPaymentValidationReceived(purchase: Purchase, message: String, error: Throwable?) {
        if (error != null) {
            val uuid = UUID.randomUUID().toString()
            Utils.sendExceptionDetailsToFirebase(error, uuid, "onPaymentValidationReceived-SubscriptionActivity")
            showPaymentMessage(Utils.errorMessageWithUuid(error, uuid, message))
            return
        }
        if (!purchase.isSubscription(this)) {
            billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { _, _ -> }
        } else if (!purchase.isAcknowledged) {
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { }
        }
        showPaymentMessage(message)
    }

    /**
     * Every payment message goes into the same text view, so each one replaces the last.
     */
    private fun showPaymentMessage(message: String) {
        findViewById<TextView>(R.id.payment_message).apply {
            text = message
            visibility = View.VISIBLE
        }
    }
}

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
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.talnotec.app.R
import com.talnotec.app.isSubscription
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.main.settings.wallet.WalletPresenter
import com.talnotec.app.main.settings.wallet.WalletProvider
import com.talnotec.app.main.settings.wallet.WalletProviderImpl
import com.talnotec.app.utility.SnackbarHelper
import com.talnotec.app.utility.UserDetails
import com.talnotec.app.utility.Utils
import java.util.UUID

/**
 * The premium screen: the user's plan, coin balance and subscription store, and the products of
 * the Play store. Only the store can sell; a finished purchase goes to the server for validation
 * (WalletProviderImpl.sendPurchase) and its answer is shown. Premium itself comes from the
 * server's role for the user, never from this screen. Without a store nothing is offered.
 */
class SubscriptionActivity : AppCompatActivity(), WalletPresenter, PurchasesUpdatedListener, BillingClientStateListener {

    private lateinit var walletProvider: WalletProvider
    private lateinit var billingClient: BillingClient

    private lateinit var balanceText: TextView
    private lateinit var platformText: TextView
    private lateinit var billingStatusText: TextView
    private lateinit var productsLayout: LinearLayout
    private lateinit var paymentMessageText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription)
        balanceText = findViewById(R.id.wallet_balance)
        platformText = findViewById(R.id.subscription_platform)
        billingStatusText = findViewById(R.id.billing_status)
        productsLayout = findViewById(R.id.products)
        paymentMessageText = findViewById(R.id.payment_message)

        findViewById<TextView>(R.id.subscription_status).setText(
            if (UserDetails.getInstance().isSubscribed) R.string.subscription_status_subscribed else R.string.subscription_status_free
        )

        walletProvider = WalletProviderImpl(this)
        // The balance, or its error text, is shown by onBalanceReceived.
        walletProvider.getBalance { _, _ -> }
        walletProvider.getActiveSubscriptionPlatform { platform ->
            platformText.text = getString(R.string.subscription_platform, getString(platform.text))
        }

        billingClient = BillingClient.newBuilder(this)
            .setListener(this)
            .enablePendingPurchases()
            .build()
        billingClient.startConnection(this)
    }

    override fun onDestroy() {
        walletProvider.unSubscribe()
        billingClient.endConnection()
        super.onDestroy()
    }

    //***************** Play store *******************//

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        runOnUiThread {
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                billingStatusText.setText(R.string.billing_unavailable)
            } else {
                billingStatusText.setText(R.string.billing_ready)
                queryProducts(BillingClient.SkuType.SUBS, R.array.subscription_skus)
                queryProducts(BillingClient.SkuType.INAPP, R.array.coin_skus)
            }
        }
    }

    override fun onBillingServiceDisconnected() {
        runOnUiThread {
            billingStatusText.setText(R.string.billing_unavailable)
            productsLayout.removeAllViews()
        }
    }

    private fun queryProducts(skuType: String, @ArrayRes skus: Int) {
        val params = SkuDetailsParams.newBuilder()
            .setType(skuType)
            .setSkusList(resources.getStringArray(skus).toList())
            .build()
        billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            runOnUiThread {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    skuDetailsList?.forEach { addProductButton(it) }
                }
                if (productsLayout.childCount == 0) {
                    billingStatusText.setText(R.string.billing_no_products)
                }
            }
        }
    }

    private fun addProductButton(skuDetails: SkuDetails) {
        val button = Button(this)
        button.text = "${skuDetails.title} ${skuDetails.price}"
        button.setOnClickListener {
            val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
            billingClient.launchBillingFlow(this, flowParams)
        }
        productsLayout.addView(button)
    }

    /**
     * Only purchases the store reports as paid are sent on; a cancelled flow shows nothing.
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

    //***************** Implement WalletPresenter interface *******************//

    override fun onBalanceReceived(balance: Int?, errorMessage: String?) {
        balanceText.text = errorMessage ?: getString(R.string.wallet_balance, balance ?: 0)
    }

    override fun onAuthenticationError(message: String?) {
        NavigationRouter.logOut(this)
    }

    override fun onNoNetworkConnection() {
        SnackbarHelper(this).showSnackBarWithText(getString(R.string.snackbar_no_internet))
    }

    override fun provideContext(): Context? {
        return this
    }

    /**
     * An accepted purchase is finished with the store: coins are consumed so they can be bought
     * again, a subscription is acknowledged. A refused one is left as it is, and the server's
     * reason is shown.
     */
    override fun onPaymentValidationReceived(purchase: Purchase, message: String, error: Throwable?) {
        if (error != null) {
            val uuid = UUID.randomUUID().toString()
            Utils.sendExceptionDetailsToFirebase(error, uuid, "onPaymentValidationReceived-SubscriptionActivity")
            showPaymentMessage(Utils.errorMessageWithUuid(error, uuid, message))
            return
        }
        if (purchase.isSubscription(this)) {
            if (!purchase.isAcknowledged) {
                val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                billingClient.acknowledgePurchase(params) { }
            }
        } else {
            val params = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            billingClient.consumeAsync(params) { _, _ -> }
        }
        showPaymentMessage(message)
    }

    private fun showPaymentMessage(message: String) {
        paymentMessageText.text = message
        paymentMessageText.visibility = View.VISIBLE
    }
}

/*
 * Lets the user start or manage the subscribe_1m subscription. onCreate binds the views, creates a
 * BillingManager that reports back through this activity's PurchaseUpdateListener callbacks, and
 * seeds the button from a cached preference flag. When NetworkUtils.checkConnection passes, a tap
 * either opens the Play subscriptions page for a subscriber or queries product details, with the
 * result going to BillingManagerListener. The callbacks update isPurchase and the button, and
 * onDestroy ends the billing connection.
 */
package org.ralnerel.mangareader.feature.main

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.core.activities.BaseAppActivity
import org.ralnerel.mangareader.core.network.NetworkUtils
import org.ralnerel.mangareader.helpers.BillingManager
import org.ralnerel.mangareader.helpers.BillingManagerListener

class BillingActivity : BaseAppActivity(), BillingManager.PurchaseUpdateListener {

    lateinit var billingManager: BillingManager

    lateinit var toolbar: MaterialToolbar
    lateinit var subscribe: MaterialButton

    /**
     * Decides both the button's label and what a tap does. It is seeded from preferences in
     * onCreate and changed afterwards only by the purchase callbacks.
     */
    var isPurchase = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_billing)
        toolbar = findViewById(R.id.toolbar)
        subscribe = findViewById(R.id.bnSubscribe)
        toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        billingManager = BillingManager(this, true)
        // Assigned before initializeBillingClient, so any callback arising from that setup already
        // has a receiver.
        billingManager.purchaseUpdateListener = this
        billingManager.initializeBillingClient()
        val sharedPreferences: SharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE)
        // A missing key defaults to false, so the button starts as Subscribe.
        isPurchase = sharedPreferences.getBoolean("subscribe", false)
        // Must follow the findViewById calls, or reading the lateinit button would throw.
        updateSubscribeButtonState()

        subscribe.setOnClickListener {
            if (!NetworkUtils.checkConnection())
                showToast(Gravity.BOTTOM, 0, getString(R.string.no_internet_connection))
            else {
                // A subscriber is sent to the Play Store's subscription management page instead of
                // a new purchase. The extras name the product and this app's package.
                if (isPurchase) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW).apply {
                            data = Uri.parse("https://play.google.com/store/account/subscriptions")
                            putExtra("sku", "subscribe_1m")
                            putExtra("package", packageName)
                        }
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        showToast(Gravity.BOTTOM, 0, "Unable to open subscription settings.")
                    }
                } else {
                    // If progressDialog is null nothing is shown, but the query still runs.
                    billingManager.progressDialog?.show()
                    val productList = listOf(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("subscribe_1m")
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build()
                    )
                    val params = QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build()
                    // The query runs asynchronously, and its result is handled by
                    // BillingManagerListener.
                    billingManager.billingClient.queryProductDetailsAsync(
                        params,
                        BillingManagerListener(billingManager, 1)
                    )
                }
            }
        }

    }

    override fun onDestroy() {
        // The isInitialized check avoids an exception if billingManager was never assigned.
        if (::billingManager.isInitialized)
            billingManager.billingClient.endConnection()
        super.onDestroy()
    }

    override fun onPurchaseFailed(error: String) {
        // Resets the stored flag and the in-memory state to not subscribed.
        // updateSubscribeButtonState then sets the label again and also resets the icon.
        BillingManager.saveSubscribeValueToPref(this, false)
        showToast(Gravity.BOTTOM, 0, error)
        subscribe.setText(R.string.subscribe)
        isPurchase = false
        updateSubscribeButtonState()
    }

    override fun onPurchaseSuccess(showMessage: Boolean, purchase: Purchase) {
        // Only PURCHASED and PENDING are handled, so other states leave the screen unchanged.
        // Unlike onPurchaseFailed, this method never writes the preference.
        when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> {
                // Purchase is successfully paid for
                isPurchase = true
                // When showMessage is false, the state and button still update, but no snackbar
                // appears.
                if (showMessage)
                    Snackbar.make(
                        findViewById(android.R.id.content),
                        getString(R.string.payment_successful),
                        Snackbar.LENGTH_LONG
                    ).show()
                updateSubscribeButtonState()
            }

            Purchase.PurchaseState.PENDING -> {
                // Purchase is pending, ask the user to complete the payment
                showToast(R.string.please_complete_the_payment_to_subscribe, Gravity.BOTTOM, 0)
            }
        }
    }


    /**
     * Keeps the label and icon in step with isPurchase, so call it after every change to that
     * flag.
     */
    fun updateSubscribeButtonState() {
        subscribe.setText(if (isPurchase) R.string.unsubscribe else R.string.subscribe)
        subscribe.setIconResource(if (isPurchase) R.drawable.baseline_money_off_24 else R.drawable.round_attach_money_24)
    }
}

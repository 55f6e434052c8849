/*
 * Keeps the app's one-month subscription flag in sync with the Play billing client.
 * initializeBillingClient builds and connects the client, then queries owned subscriptions, whose
 * results reach handlePurchase through BillingManagerListener. handlePurchase reads the purchase
 * JSON and either acknowledges the purchase, stores the flag and reports success, or reports
 * failure. billingClient is lateinit, so initializeBillingClient must run before anything reads
 * it.
 */
package org.ralnerel.mangareader.helpers

import android.app.ProgressDialog
import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams

import org.json.JSONObject

import java.util.Locale

import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.core.activities.BaseAppActivity
import org.ralnerel.mangareader.core.network.NetworkUtils
import org.ralnerel.mangareader.feature.main.BillingActivity

class BillingManager(val context: BaseAppActivity, showLoading : Boolean) {

    /**
     * Read by handlePurchase and BillingManagerListener, so reading it before
     * initializeBillingClient throws UninitializedPropertyAccessException.
     */
    lateinit var billingClient: BillingClient
    /**
     * Gets results from this class and both listener classes; when null, results only reach
     * preferences.
     */
    var purchaseUpdateListener: BillingActivity? = null

    interface PurchaseUpdateListener {
        fun onPurchaseSuccess(isSubscription: Boolean, purchase: Purchase)
        fun onPurchaseFailed(errorMessage: String)
    }

    var progressDialog: ProgressDialog? = null

    init {
        if (showLoading) {
            progressDialog = ProgressDialog(context)
        }
    }


    fun initializeBillingClient() {
        // The client is assigned before the network check, so later reads of billingClient find it
        // set even when no connection is started.
        billingClient = BillingClient.newBuilder(context).setListener(BillingManagerListener(this, 1)).enablePendingPurchases().build()

        if (!NetworkUtils.checkConnection()) {
            Log.d(TAG, "no network ! ")
            return
        }

        // Subscription support check; the outcome only goes to the billing logger
        billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)

        billingClient.startConnection(object : BillingClientStateListener {

            override fun onBillingSetupFinished(billingResult: BillingResult) {

                // 0 is BillingResponseCode.OK; the query listener uses classId 3, so found
                // purchases go to handlePurchase with isSubscribe false and an empty result clears
                // the flag.
                if (billingResult.responseCode == 0) {
                    // The billing client is ready, you can query for purchases and products
                    val params = QueryPurchasesParams.newBuilder()
                    params.setProductType("subs")
                    val queryPurchasesParams = params.build()
                    billingClient.queryPurchasesAsync(queryPurchasesParams, BillingManagerListener(this@BillingManager, 3))
                }
                progressDialog?.dismiss()
            }

            override fun onBillingServiceDisconnected() {
                progressDialog?.dismiss()
            }

        })

    }


    fun handlePurchase(isSubscribe: Boolean, purchase: Purchase) {
        val dbPurchase = purchase
        val productIds: MutableList<String> = ArrayList()
        // A productIds array is preferred and a single productId is the fallback, so
        // {"productId":"subscribe_1m"} yields one entry.
        val `object` = JSONObject(dbPurchase.originalJson)
        if (`object`.has("productIds")) {
            val productIdsArray = `object`.optJSONArray("productIds")
            if (productIdsArray != null) {
                for (i in 0 until productIdsArray.length()) {
                    productIds.add(productIdsArray.optString(i))
                }
            }
        } else if (`object`.has("productId")) {
            productIds.add(`object`.optString("productId"))
        }

        val subId = "subscribe_1m".lowercase(Locale.getDefault())

        // Purchases of any other product change no preference and trigger no callback.
        if (productIds.contains(subId)) {
            // Purchase states: 0 unspecified, 1 purchased, 2 pending; a pending purchase leaves
            // the stored flag unchanged.
            when (dbPurchase.getPurchaseState()) {
                0 -> {
                    val message = "Purchase state is unspecified."
                    saveSubscribeValueToPref(context, false)
                    purchaseUpdateListener?.onPurchaseFailed(message)
                }
                1 -> {
                    // A missing acknowledged key counts as acknowledged; after an acknowledgement,
                    // PurchaseAcknowledgeListener stores the flag and reports the outcome.
                    if (!`object`.optBoolean("acknowledged", true)) {
                        // Uses the token key, falling back to purchaseToken.
                        val purchaseToken: String? = `object`.optString("token", `object`.optString("purchaseToken"))
                        if (purchaseToken == null) {
                            throw IllegalArgumentException("Purchase token must be set")
                        }
                        val params = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchaseToken)
                            .build()
                        val acknowledgeListener = PurchaseAcknowledgeListener(this, isSubscribe, dbPurchase)
                        billingClient.acknowledgePurchase(params, acknowledgeListener)
                    } else {
                        saveSubscribeValueToPref(context, true)
                        purchaseUpdateListener?.onPurchaseSuccess(isSubscribe, dbPurchase)
                    }
                }
                2 -> {
                    purchaseUpdateListener?.onPurchaseFailed(context.getString(R.string.pending_purchase))
                }
            }
        }


        progressDialog?. dismiss ()
    }

    companion object {
        const val TAG: String = "BillingManager"

        /**
         * apply updates the in-memory preferences at once and writes to disk in the background.
         */
        fun saveSubscribeValueToPref(context: BaseAppActivity, value: Boolean) {
            val preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE)
            val editor = preferences.edit()
            editor.putBoolean("subscribe", value).apply()
        }
    }

}

/*
 * Routes the billing client's callbacks for product details, purchase updates and purchase queries
 * into the owning BillingManager. A product details result launches the billing flow, whose
 * outcome returns through onPurchasesUpdated. Purchases found go to handlePurchase, while
 * cancellations and errors go to the failure callback. The classId given at construction decides
 * how onQueryPurchasesResponse treats its results.
 */
package org.ralnerel.mangareader.helpers

import android.app.Activity
import android.util.Log

import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams

/**
 * classId 2 marks the already-owned re-query; any other value, such as 3 at startup or 1 for
 * purchase updates, takes the else branch of onQueryPurchasesResponse.
 */
class BillingManagerListener(private var owner : BillingManager, private val classId: Int) : PurchasesUpdatedListener, PurchasesResponseListener, ProductDetailsResponseListener {

    override fun onProductDetailsResponse(billingResult: BillingResult, skuDetailsList: List<ProductDetails>) {
        run launch@{
            // An empty list counts as failure even when the response code is 0.
            if (billingResult.responseCode != 0 || skuDetailsList.isEmpty()) {
                Log.d(BillingManager.TAG, "query product details failed: result[" + billingResult.responseCode + "][" + billingResult.debugMessage + "] skuDetailsList[" + skuDetailsList.size + "]")
                // The store's answer reaches the screen through the failure callback.
                owner.purchaseUpdateListener?.onPurchaseFailed(billingResult.debugMessage)
            } else {
                val productDetails = skuDetailsList[0]
                Log.d(BillingManager.TAG, "skuDetails productId:" + productDetails.productId + " name:" + productDetails.name + " productType:" + productDetails.productType)
                val subscriptionOfferDetails = productDetails.subscriptionOfferDetails
                // Only the first product and its first subscription offer are offered to the user.
                val offer = subscriptionOfferDetails?.get(0)
                val offerToken = offer?.offerToken

                // Product details params
                val newBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
                newBuilder.setProductDetails(productDetails)
                val selectedOfferToken = offerToken!!
                newBuilder.setOfferToken(selectedOfferToken)
                val productDetailsParamsList = listOf(newBuilder.build())

                // Billing flow params
                val flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build()

                val billingClient = owner.billingClient

                // The BaseAppActivity context hosts the purchase screen.
                val activity: Activity = owner.context

                // A failed launch is also handed to onPurchasesUpdated by the billing client.
                billingClient.launchBillingFlow(activity, flowParams)
            }
        }
        // Runs after either branch, so the dialog closes on failure as well as after launch.
        owner.progressDialog?. dismiss ()
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        Log.d(BillingManager.TAG, java.lang.StringBuilder()
            .append("purchasesUpdatedListener: result[").append(billingResult.responseCode).append("][")
            .append(billingResult.debugMessage).append("] purchases[").append(purchases?.size).append(']').toString())
        // Only the first purchase is handled, and it is always passed as a subscription.
        if (billingResult.responseCode == 0 && purchases != null && purchases.isNotEmpty()) {
            val purchase: Purchase = purchases.first()
            owner.handlePurchase(true, purchase)
        } else if (billingResult.responseCode == 7) {
            // Item already owned: look up the existing subscription
            val params = QueryPurchasesParams.newBuilder()
            params.setProductType("subs")
            val queryPurchasesParams = params.build()
            // classId 2 makes the query result go to handlePurchase with isSubscribe true.
            owner.billingClient.queryPurchasesAsync(queryPurchasesParams, BillingManagerListener(owner, 2))
        } else {
            // 1 is USER_CANCELED, reported with a fixed message instead of the store's debug text.
            if (billingResult.responseCode == 1) {
                owner.purchaseUpdateListener?.onPurchaseFailed("Purchase Canceled")
            } else {
                owner.purchaseUpdateListener?.onPurchaseFailed(billingResult.debugMessage)
            }
        }
        owner.progressDialog?. dismiss ()
    }

    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>) {
        // The response code is not checked; only the purchase list decides the outcome.
        when (classId) {
            // With classId 2 an empty list changes nothing, while the other branch stores false.
            2 -> if (purchases.isNotEmpty()) {
                owner.handlePurchase(true, purchases.first())
            }
            else -> if (purchases.size > 0) {
                val dbPurchase = purchases.get(0)
                owner.handlePurchase(false, dbPurchase)
            } else {
                // An empty startup query means no owned subscription, so the stored flag is
                // cleared.
                BillingManager.saveSubscribeValueToPref(owner.context, false)
            }
        }
    }

}

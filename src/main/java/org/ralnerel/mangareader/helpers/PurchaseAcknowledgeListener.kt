/*
 * Completes an acknowledgement started by BillingManager.handlePurchase: on success it stores the
 * subscription flag and reports the purchase to the manager's listener, otherwise it reports the
 * store's debug message as a failure.
 */
package org.ralnerel.mangareader.helpers

import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

class PurchaseAcknowledgeListener : AcknowledgePurchaseResponseListener {
    private var owner: Any
    private var payload: Any?
    private var isSubscribe : Boolean
    constructor(owner: BillingManager, subscribe : Boolean,payload: Purchase){
        this.owner = owner
        this.isSubscribe = subscribe
        this.payload = payload
    }

    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        // The only constructor takes a BillingManager, so this cast holds.
        val manager = owner as BillingManager
        if (billingResult.responseCode == 0) {
            BillingManager.saveSubscribeValueToPref(manager.context, true)
            manager.purchaseUpdateListener?.onPurchaseSuccess(isSubscribe, payload as Purchase)
        } else {
            manager.purchaseUpdateListener?.onPurchaseFailed(
                "Failed to acknowledge purchase: "
                        + billingResult.debugMessage
            )
        }
    }
}

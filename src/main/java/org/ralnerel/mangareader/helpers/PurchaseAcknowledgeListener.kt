package org.ralnerel.mangareader.helpers

import android.view.MotionEvent

import androidx.arch.core.util.Function

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.applovin.impl.sdk.ad.b
import com.applovin.impl.y4

class PurchaseAcknowledgeListener : Function<Any?, Any?> {
    private var owner: Any
    private var payload: Any?
    private var isSubscribe : Boolean
    constructor(owner: BillingManager, subscribe : Boolean,payload: Purchase){
        this.owner = owner
        this.isSubscribe = subscribe
        this.payload = payload
    }

    constructor(owner : b,payload: MotionEvent, subscribe : Boolean){
        this.owner = owner
        this.payload = payload
        this.isSubscribe = subscribe
    }

    override fun apply(input: Any?) : Any? {
        return b.`$r8$lambda$VnCeXaBy6d63TGPQ7WC7cKVcepg`( owner as b ,payload as MotionEvent,isSubscribe, input as y4)
    }

    fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        val manager = owner as BillingManager
        if (billingResult.zza == 0) {
            BillingManager.saveSubscribeValueToPref(manager.context, true)
            manager.purchaseUpdateListener?.onPurchaseSuccess(isSubscribe, payload as Purchase)
        } else {
            manager.purchaseUpdateListener?.onPurchaseFailed(
                "Failed to acknowledge purchase: "
                        + billingResult.zzb_2
            )
        }
    }
}

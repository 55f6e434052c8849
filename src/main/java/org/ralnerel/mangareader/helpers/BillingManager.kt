package org.ralnerel.mangareader.helpers

import android.app.ProgressDialog
import android.content.Context
import android.text.TextUtils
import android.util.Log

import androidx.transition.`Transition$1`

import com.android.billingclient.api.BillingClientImpl
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.zzcb
import com.android.billingclient.api.zzce
import com.android.billingclient.api.zzq
import com.android.billingclient.api.zzr
import com.google.android.gms.internal.play_billing.zzb
import com.google.android.gms.internal.play_billing.zzga
import com.google.android.gms.internal.play_billing.zzge
import com.google.android.gms.internal.play_billing.zzgk
import com.google.android.gms.internal.play_billing.zzhb

import java.util.Locale

import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.core.activities.BaseAppActivity
import org.ralnerel.mangareader.core.network.NetworkUtils
import org.ralnerel.mangareader.feature.main.BillingActivity

class BillingManager(val context: BaseAppActivity, showLoading : Boolean) {

    lateinit var billingClient: BillingClientImpl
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
        billingClient = BillingClientImpl(`Transition$1`(15), context, BillingManagerListener(this, 1))

        if (!NetworkUtils.checkConnection()) {
            Log.d(TAG, "no network ! ")
            return
        }

        // Subscription support check; the outcome only goes to the billing logger
        if (!billingClient.isReady()) {
            val notReadyResult = zzce.zzm
            if (notReadyResult.zza != 0) {
                billingClient.zzap(zzcb.zza(2, 5, notReadyResult))
            } else {
                billingClient.zzaq(zzcb.zzc(5))
            }
        } else {
            val featureResult = if (billingClient.zzi) zzce.zzl else zzce.zzo
            if (featureResult.zza != 0) {
                val payload: zzga? = try {
                    val builder = zzga.zzy()
                    val resultBuilder = zzgk.zzy()
                    resultBuilder.zzn(featureResult.zza)
                    resultBuilder.zzm(featureResult.zzb_2)
                    resultBuilder.zzo(9)
                    builder.zzl(resultBuilder)
                    builder.zzn(5)
                    val clientInfo = zzhb.zzy()
                    clientInfo.zzl(2)
                    builder.zzm(clientInfo.zzf() as zzhb)
                    builder.zzf() as zzga
                } catch (e: Exception) {
                    zzb.zzl("BillingLogger", "Unable to create logging payload", e)
                    null
                }
                billingClient.zzap(payload)
            } else {
                val payload: zzge? = try {
                    val builder = zzge.zzy()
                    builder.zzm(5)
                    val clientInfo = zzhb.zzy()
                    clientInfo.zzl(2)
                    builder.zzl(clientInfo.zzf() as zzhb)
                    builder.zzf() as zzge
                } catch (e: Exception) {
                    zzb.zzl("BillingLogger", "Unable to create logging payload", e)
                    null
                }
                billingClient.zzaq(payload)
            }
        }

        billingClient.startConnection(object : BillingClientStateListener {

            override fun onBillingSetupFinished(billingResult: BillingResult) {

                if (billingResult.zza == 0) {
                    // The billing client is ready, you can query for purchases and products
                    val params = QueryPurchasesParams()
                    params.zza = "subs"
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
        val `object` = dbPurchase.zzc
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

        if (productIds.contains(subId)) {
            when (dbPurchase.getPurchaseState()) {
                0 -> {
                    val message = "Purchase state is unspecified."
                    saveSubscribeValueToPref(context, false)
                    purchaseUpdateListener?.onPurchaseFailed(message)
                }
                1 -> {
                    if (!`object`.optBoolean("acknowledged", true)) {
                        val purchaseToken: String? = `object`.optString("token", `object`.optString("purchaseToken"))
                        if (purchaseToken == null) {
                            throw IllegalArgumentException("Purchase token must be set")
                        }
                        val params = QueryPurchasesParams()
                        params.zza = purchaseToken
                        val acknowledgeListener = PurchaseAcknowledgeListener(this, isSubscribe, dbPurchase)
                        if (!billingClient.isReady()) {
                            val notReadyResult = zzce.zzm
                            billingClient.zzap(zzcb.zza(2, 3, notReadyResult))
                            acknowledgeListener.onAcknowledgePurchaseResponse(notReadyResult)
                        } else if (TextUtils.isEmpty(params.zza)) {
                            zzb.zzk("BillingClient", "Please provide a valid purchase token.")
                            val invalidTokenResult = zzce.zzi
                            billingClient.zzap(zzcb.zza(26, 3, invalidTokenResult))
                            acknowledgeListener.onAcknowledgePurchaseResponse(invalidTokenResult)
                        } else if (!billingClient.zzn) {
                            val unsupportedResult = zzce.zzb
                            billingClient.zzap(zzcb.zza(27, 3, unsupportedResult))
                            acknowledgeListener.onAcknowledgePurchaseResponse(unsupportedResult)
                        } else if (billingClient.zzao(zzr(billingClient, params, acknowledgeListener, 3), 30000L,
                                zzq(16, billingClient, acknowledgeListener), billingClient.zzaj()) == null) {
                            val queueResult = billingClient.zzal()
                            billingClient.zzap(zzcb.zza(25, 3, queueResult))
                            acknowledgeListener.onAcknowledgePurchaseResponse(queueResult)
                        }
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

        fun saveSubscribeValueToPref(context: BaseAppActivity, value: Boolean) {
            val preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE)
            val editor = preferences.edit()
            editor.putBoolean("subscribe", value).apply()
        }
    }

}

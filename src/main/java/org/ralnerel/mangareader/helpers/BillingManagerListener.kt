package org.ralnerel.mangareader.helpers

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import com.android.billingclient.api.`BillingFlowParams$ProductDetailsParams`
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.`ProductDetails$SubscriptionOfferDetails`
import com.android.billingclient.api.ProxyBillingActivity
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.zzas
import com.android.billingclient.api.zzcb
import com.android.billingclient.api.zzce
import com.android.billingclient.api.zzr
import com.bumptech.glide.`RegistryFactory$1`
import com.bumptech.glide.load.`Option$1`
import com.google.android.gms.internal.play_billing.zzaa
import com.google.android.gms.internal.play_billing.zzai
import com.google.android.gms.internal.play_billing.zzan
import com.google.android.gms.internal.play_billing.zzb

import java.util.Arrays
import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import kotlinx.coroutines.flow.SharingConfig

class BillingManagerListener(private var owner : BillingManager, private val classId: Int) : PurchasesUpdatedListener, PurchasesResponseListener {

    fun onProductDetailsResponse(billingResult: BillingResult, skuDetailsList: java.util.ArrayList<ProductDetails>) {
        run launch@{
            if (billingResult.zza != 0 || skuDetailsList.isEmpty()) {
                Log.d(BillingManager.TAG, "query product details failed: result[" + billingResult.zza + "][" + billingResult.zzb_2 + "] skuDetailsList[" + skuDetailsList.size + "]")
            } else {
                val productDetails = skuDetailsList[0]
                Log.d(BillingManager.TAG, "skuDetails productId:" + productDetails.zzc + " name:" + productDetails.zzf + " productType:" + productDetails.zzd)
                val subscriptionOfferDetails = productDetails.zzl
                val offer = subscriptionOfferDetails?.get(0) as `ProductDetails$SubscriptionOfferDetails`?
                val offerToken = offer?.zzc

                // Product details params
                val newBuilder = SharingConfig(9, false)
                newBuilder.upstream = productDetails
                if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                    val oneTimeOfferToken = productDetails.getOneTimePurchaseOfferDetails().zzd
                    if (oneTimeOfferToken != null) {
                        newBuilder.context = oneTimeOfferToken
                    }
                }
                val selectedOfferToken = offerToken!!
                if (TextUtils.isEmpty(selectedOfferToken)) {
                    throw IllegalArgumentException("offerToken can not be empty")
                }
                newBuilder.context = selectedOfferToken
                zzaa.zzc(newBuilder.upstream as ProductDetails, "ProductDetails is required for constructing ProductDetailsParams.")
                if ((newBuilder.upstream as ProductDetails).zzl != null) {
                    zzaa.zzc(newBuilder.context as String, "offerToken is required for constructing ProductDetailsParams for subscriptions.")
                }
                val productDetailsParams = `BillingFlowParams$ProductDetailsParams`(newBuilder)
                val productDetailsParamsList: java.util.ArrayList<`BillingFlowParams$ProductDetailsParams`> = ArrayList(listOf(productDetailsParams))

                // Billing flow params
                val isParamsListEmpty = productDetailsParamsList.isEmpty()
                if (isParamsListEmpty) {
                    throw IllegalArgumentException("Details of the products must be provided.")
                }
                val firstParams = productDetailsParamsList[0]
                for (i in 0 until productDetailsParamsList.size) {
                    val params = productDetailsParamsList[i]
                    if (params == null) {
                        throw IllegalArgumentException("ProductDetailsParams cannot be null.")
                    }
                    if (i != 0) {
                        val details = params.zza
                        if (details.zzd != firstParams.zza.zzd && details.zzd != "play_pass_subs") {
                            throw IllegalArgumentException("All products should have same ProductType.")
                        }
                    }
                }
                val firstPackageName = firstParams.zza.zzb.optString("packageName")
                for (params in productDetailsParamsList) {
                    if (firstParams.zza.zzd != "play_pass_subs" && params.zza.zzd != "play_pass_subs"
                        && firstPackageName != params.zza.zzb.optString("packageName")) {
                        throw IllegalArgumentException("All products must have the same package name.")
                    }
                }

                val obfuscatedProfileId: String? = null
                val obfuscatedAccountId: String? = null
                val oldSkuPurchaseToken: String? = null
                val originalExternalTransactionId: String? = null
                val oldSkuPurchaseId: String? = null
                val flowParams = `RegistryFactory$1`()

                flowParams.isInitializing = !isParamsListEmpty && !productDetailsParamsList[0].zza.zzb.optString("packageName").isEmpty()

                val equateSkusOld: Boolean = if (TextUtils.isEmpty(oldSkuPurchaseToken) && TextUtils.isEmpty(oldSkuPurchaseId)) false else true
                val isSkusEmpty: Boolean = TextUtils.isEmpty(originalExternalTransactionId)
                if (equateSkusOld && !isSkusEmpty) {
                    throw IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.")
                }
                flowParams.`val$glide` = `Option$1`(15)

                flowParams.`val$annotationGeneratedModule` = ArrayList<Any>()
                flowParams.`val$manifestModules` = zzai.zzj(productDetailsParamsList)

                val billingClient = owner.billingClient

                val activity: Activity = owner.context

                if (billingClient.zzd != null && billingClient.zzd.zzb != null) {
                    if (!billingClient.isReady()) {
                        billingClient.zzap(zzcb.zza(2, 2, zzce.zzm))
                        billingClient.zzak(zzce.zzm)
                    } else {
                        val skuDetailsParamsList = ArrayList<Any?>()
                        skuDetailsParamsList.addAll(flowParams.`val$annotationGeneratedModule` as ArrayList<*>)
                        val productDetailsList = flowParams.`val$manifestModules` as List<*>
                        if (zzan.zza(skuDetailsParamsList, null) != null) {
                            throw ClassCastException()
                        }
                        val purchaseParams = zzan.zza(productDetailsList, null) as `BillingFlowParams$ProductDetailsParams`
                        val purchaseDetails = purchaseParams.zza
                        val skuId = purchaseDetails.zzc
                        val productType = purchaseDetails.zzd
                        if (productType == "subs" && !billingClient.zzi) {
                            zzb.zzk("BillingClient", "Current client doesn't support subscriptions.")
                            val billingFlow = zzce.zzo
                            billingClient.zzap(zzcb.zza(9, 2, billingFlow))
                            billingClient.zzak(billingFlow)
                        } else {
                            if (!(flowParams.isInitializing && !billingClient.zzl)) {
                                if (skuDetailsParamsList.size > 1 && !billingClient.zzs) {
                                    zzb.zzk("BillingClient", "Current client doesn't support multi-item purchases.")
                                    val unSupportedMultiItemRes = zzce.zzt
                                    billingClient.zzap(
                                        zzcb.zza(
                                            19,
                                            2,
                                            unSupportedMultiItemRes
                                        )
                                    )
                                    billingClient.zzak(unSupportedMultiItemRes)
                                } else {
                                    if (productDetailsList.isNotEmpty() && !billingClient.zzt) {
                                        zzb.zzk(
                                            "BillingClient",
                                            "Current client doesn't support purchases with ProductDetails."
                                        )
                                        val unSupportedProductDetailsRes = zzce.zzv
                                        billingClient.zzap(
                                            zzcb.zza(
                                                20,
                                                2,
                                                unSupportedProductDetailsRes
                                            )
                                        )
                                        billingClient.zzak(unSupportedProductDetailsRes)
                                    } else {
                                        val future: Future<*>?
                                        val code: Int
                                        if (billingClient.zzl) {
                                            val enablePendingPurchases = billingClient.zzn
                                            val enableAlternativeBilling = billingClient.zzA
                                            val libraryVersion = billingClient.zzb_2
                                            val extraParams = Bundle()
                                            extraParams.putString("playBillingLibraryVersion", libraryVersion)
                                            if (!TextUtils.isEmpty(obfuscatedAccountId)) {
                                                extraParams.putString("accountId", obfuscatedAccountId)
                                            }
                                            if (!TextUtils.isEmpty(obfuscatedProfileId)) {
                                                extraParams.putString("obfuscatedProfileId", obfuscatedProfileId)
                                            }
                                            if (!TextUtils.isEmpty(oldSkuPurchaseToken)) {
                                                extraParams.putStringArrayList(
                                                    "skusToReplace",
                                                    ArrayList(Arrays.asList(oldSkuPurchaseToken))
                                                )
                                            }
                                            if (!TextUtils.isEmpty(oldSkuPurchaseToken)) {
                                                extraParams.putString("oldSkuPurchaseToken", oldSkuPurchaseToken)
                                            }
                                            if (!TextUtils.isEmpty(oldSkuPurchaseId)) {
                                                extraParams.putString("oldSkuPurchaseId", oldSkuPurchaseId)
                                            }
                                            if (!TextUtils.isEmpty(originalExternalTransactionId)) {
                                                extraParams.putString("originalExternalTransactionId", originalExternalTransactionId)
                                            }
                                            if (!TextUtils.isEmpty(obfuscatedProfileId)) {
                                                extraParams.putString("paymentsPurchaseParams", obfuscatedProfileId)
                                            }
                                            if (enablePendingPurchases) {
                                                extraParams.putBoolean("enablePendingPurchases", true)
                                            }
                                            if (enableAlternativeBilling) {
                                                extraParams.putBoolean("enableAlternativeBilling", true)
                                            }
                                            if (skuDetailsParamsList.isNotEmpty()) {
                                                val skuDetailsTokens = ArrayList<String>()
                                                val iterator = skuDetailsParamsList.iterator()
                                                if (iterator.hasNext()) {
                                                    iterator.next()
                                                    throw ClassCastException()
                                                }
                                                if (skuDetailsTokens.isNotEmpty()) {
                                                    extraParams.putStringArrayList("skuDetailsTokens", skuDetailsTokens)
                                                }
                                                if (skuDetailsParamsList.size > 1) {
                                                    val additionalSkus = ArrayList<String>(skuDetailsParamsList.size - 1)
                                                    val additionalSkuTypes = ArrayList<String>(skuDetailsParamsList.size - 1)
                                                    if (1 < skuDetailsParamsList.size) {
                                                        skuDetailsParamsList[1]
                                                        throw ClassCastException()
                                                    }
                                                    extraParams.putStringArrayList("additionalSkus", additionalSkus)
                                                    extraParams.putStringArrayList("additionalSkuTypes", additionalSkuTypes)
                                                }
                                            } else {
                                                val skuDetailsIdTokenList = ArrayList<String>(productDetailsList.size - 1)
                                                val additionalSkuTypes = ArrayList<String>(productDetailsList.size - 1)
                                                val skuDetailsTokens = ArrayList<String>()
                                                val offerTokenList = ArrayList<String>()
                                                val dynamicsItemsList = ArrayList<String>()

                                                for (i in 0 until productDetailsList.size) {
                                                    val detailsParams = productDetailsList[i] as `BillingFlowParams$ProductDetailsParams`
                                                    val details = detailsParams.zza
                                                    if (!details.zzh.isEmpty()) {
                                                        skuDetailsTokens.add(details.zzh)
                                                    }
                                                    offerTokenList.add(detailsParams.zzb)
                                                    if (!TextUtils.isEmpty(details.zzk)) {
                                                        dynamicsItemsList.add(details.zzk)
                                                    }
                                                    if (i > 0) {
                                                        skuDetailsIdTokenList.add(detailsParams.zza.zzc)
                                                        additionalSkuTypes.add(detailsParams.zza.zzd)
                                                    }
                                                }
                                                extraParams.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerTokenList)

                                                if (!skuDetailsTokens.isEmpty()) {
                                                    extraParams.putStringArrayList("skuDetailsTokens", skuDetailsTokens)
                                                }
                                                if (!dynamicsItemsList.isEmpty()) {
                                                    extraParams.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", dynamicsItemsList)
                                                }
                                                if (!skuDetailsIdTokenList.isEmpty()) {
                                                    extraParams.putStringArrayList("additionalSkus", skuDetailsIdTokenList)
                                                    extraParams.putStringArrayList("additionalSkuTypes", additionalSkuTypes)
                                                }
                                            }

                                            if (extraParams.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !billingClient.zzq) {
                                                val unSupportedSubscriptionsRes = zzce.zzu
                                                billingClient.zzap(
                                                    zzcb.zza(
                                                        21,
                                                        2,
                                                        unSupportedSubscriptionsRes
                                                    )
                                                )
                                                billingClient.zzak(unSupportedSubscriptionsRes)
                                                return@launch
                                            }
                                            val isPackagePresent: Boolean
                                            if (!TextUtils.isEmpty(purchaseParams.zza.zzb.optString("packageName"))) {
                                                extraParams.putString("skuPackageName", purchaseParams.zza.zzb.optString("packageName"))
                                                isPackagePresent = true
                                            } else {
                                                isPackagePresent = false
                                            }
                                            if (!TextUtils.isEmpty(obfuscatedAccountId)) {
                                                extraParams.putString("accountName", obfuscatedAccountId)
                                            }
                                            val activityIntent = activity.getIntent()
                                            if (activityIntent == null) {
                                                zzb.zzk("BillingClient", "Activity's intent is null.")
                                            } else if (!TextUtils.isEmpty(activityIntent.getStringExtra("PROXY_PACKAGE"))) {
                                                val proxyPackage = activityIntent.getStringExtra("PROXY_PACKAGE")
                                                extraParams.putString("proxyPackage", proxyPackage)
                                                try {
                                                    extraParams.putString("proxyPackageVersion", billingClient.zze.getPackageManager().getPackageInfo(proxyPackage, 0).versionName)
                                                } catch (e: PackageManager.NameNotFoundException) {
                                                    extraParams.putString("proxyPackageVersion", "package not found")
                                                }
                                            }

                                            val requestType = if (billingClient.zzt && productDetailsList.isNotEmpty()) 17
                                                else if (billingClient.zzr && isPackagePresent) 15
                                                else if (billingClient.zzn) 9 else 6
                                            future = billingClient.zzao(zzas(billingClient, requestType, skuId, productType, flowParams, extraParams), 5000L, null, billingClient.zzc)
                                            code = 78
                                        } else {
                                            future = billingClient.zzao(zzr(billingClient, skuId, productType, 0), 5000L, null, billingClient.zzc)
                                            code = 80
                                        }

                                        try {
                                            if (future == null) {
                                                val nullJobRes = zzce.zzm
                                                billingClient.zzap(zzcb.zza(25, 2, nullJobRes))
                                                billingClient.zzak(nullJobRes)
                                                return@launch
                                            }
                                            val bundle = future.get(5000L, TimeUnit.MILLISECONDS) as Bundle?
                                            val responseCode = zzb.zzb(bundle, "BillingClient")
                                            val debugMessage = zzb.zzg(bundle, "BillingClient")
                                            if (responseCode != 0) {
                                                zzb.zzk("BillingClient", "Unable to buy item, Error response code: $responseCode")
                                                val errorRes = zzce.zza(responseCode, debugMessage)
                                                billingClient.zzap(zzcb.zza(if (bundle != null) 23 else code, 2, errorRes))
                                                billingClient.zzak(errorRes)
                                                return@launch
                                            }
                                            val intent = Intent(activity, ProxyBillingActivity::class.java)
                                            intent.putExtra("BUY_INTENT", bundle?.getParcelable<PendingIntent>("BUY_INTENT"))
                                            activity.startActivity(intent)
                                        } catch (e: TimeoutException) {
                                            zzb.zzl("BillingClient", "Time out while launching billing flow. Try to reconnect", e)
                                            val timeoutRes = zzce.zzn
                                            billingClient.zzap(zzcb.zza(4, 2, timeoutRes))
                                            billingClient.zzak(timeoutRes)
                                        } catch (e: CancellationException) {
                                            zzb.zzl("BillingClient", "Time out while launching billing flow. Try to reconnect", e)
                                            val timeoutRes = zzce.zzn
                                            billingClient.zzap(zzcb.zza(4, 2, timeoutRes))
                                            billingClient.zzak(timeoutRes)
                                        } catch (e: Exception) {
                                            zzb.zzl("BillingClient", "Exception while launching billing flow. Try to reconnect", e)
                                            val exceptionRes = zzce.zzm
                                            billingClient.zzap(zzcb.zza(5, 2, exceptionRes))
                                            billingClient.zzak(exceptionRes)
                                        }
                                    }
                                }
                            } else {
                                zzb.zzk("BillingClient", "Current client doesn't support extra params for buy intent.")
                                val noParamsSupportRes = zzce.zzh
                                billingClient.zzap(zzcb.zza(18, 2, noParamsSupportRes))
                                billingClient.zzak(noParamsSupportRes)
                            }
                        }
                    }
                } else {
                    billingClient.zzap(zzcb.zza(12, 2, zzce.zzF))
                }
            }
        }
        owner.progressDialog?. dismiss ()
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        Log.d(BillingManager.TAG, java.lang.StringBuilder()
            .append("purchasesUpdatedListener: result[").append(billingResult.zza).append("][")
            .append(billingResult.zzb_2).append("] purchases[").append(purchases?.size).append(']').toString())
        if (billingResult.zza == 0 && purchases != null && purchases.isNotEmpty()) {
            val purchase: Purchase = purchases.first()
            owner.handlePurchase(true, purchase)
        } else if (billingResult.zza == 7) {
            // Item already owned: look up the existing subscription
            val params = QueryPurchasesParams()
            params.zza = "subs"
            val queryPurchasesParams = params.build()
            owner.billingClient.queryPurchasesAsync(queryPurchasesParams, BillingManagerListener(owner, 2))
        } else {
            if (billingResult.zza == 1) {
                owner.purchaseUpdateListener?.onPurchaseFailed("Purchase Canceled")
            } else {
                owner.purchaseUpdateListener?.onPurchaseFailed(billingResult.zzb_2)
            }
        }
        owner.progressDialog?. dismiss ()
    }

    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>) {
        when (classId) {
            2 -> if (purchases.isNotEmpty()) {
                owner.handlePurchase(true, purchases.first())
            }
            else -> if (purchases.size > 0) {
                val dbPurchase = purchases.get(0)
                owner.handlePurchase(false, dbPurchase)
            } else {
                BillingManager.saveSubscribeValueToPref(owner.context, false)
            }
        }
    }

}

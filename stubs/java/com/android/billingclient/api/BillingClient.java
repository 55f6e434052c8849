/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing). The library is not served
 * on Maven Central (`mvn dependency:get -Dartifact=com.android.billingclient:billing:6.2.1:aar`
 * fails: it is only on Google's Maven repository), and the real client only talks to the Play Store
 * app through Play Services, which no host here has. Public classes and members the app calls only;
 * it answers unpaid: see BillingClient.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The billing client of the stand-in store. It answers unpaid:
 * <ul>
 * <li>{@link #startConnection} finishes with BILLING_UNAVAILABLE (no store on the device), so the
 * client is not ready and purchase queries answer SERVICE_DISCONNECTED with no purchases;</li>
 * <li>product queries always end with BILLING_UNAVAILABLE and no products, and
 * {@link #launchBillingFlow} ends with BILLING_UNAVAILABLE, handed to the purchases listener as
 * the real client does.</li>
 * </ul>
 * Only a test can put a purchase in the store, through {@link #handPurchaseForTesting}: from then on
 * the store is reachable (connection OK), purchase queries return what the test handed in, and
 * acknowledging one of those purchases succeeds. Results arrive on the main thread, as from the
 * real client.
 */
public final class BillingClient {

    private static final List<Purchase> testPurchases = new ArrayList<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /** TEST HOOK ONLY: puts a purchase (the store's JSON) in the stand-in store. */
    public static void handPurchaseForTesting(Purchase purchase) {
        synchronized (testPurchases) {
            testPurchases.add(purchase);
        }
    }

    /** TEST HOOK ONLY: empties the stand-in store again. */
    public static void clearPurchasesForTesting() {
        synchronized (testPurchases) {
            testPurchases.clear();
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(final BillingClientStateListener listener) {
        final boolean storeReachable;
        synchronized (testPurchases) {
            storeReachable = !testPurchases.isEmpty();
        }
        ready = storeReachable;
        final BillingResult result = storeReachable
                ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        mainHandler.post(() -> listener.onBillingSetupFinished(result));
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
        }
        return result(FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponseCode.OK
                : BillingResponseCode.FEATURE_NOT_SUPPORTED, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        if (!ready) {
            final BillingResult result = result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
            mainHandler.post(() -> listener.onQueryPurchasesResponse(result, Collections.emptyList()));
            return;
        }
        final List<Purchase> purchases;
        synchronized (testPurchases) {
            purchases = new ArrayList<>(testPurchases);
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final BillingResult result = result(BillingResponseCode.BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        mainHandler.post(() -> listener.onProductDetailsResponse(result, new ArrayList<>()));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult result = result(BillingResponseCode.BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        if (purchasesUpdatedListener != null) {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, null));
        }
        return result;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final BillingResult result;
        if (!ready) {
            result = result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
        } else if (TextUtils.isEmpty(params.getPurchaseToken())) {
            result = result(BillingResponseCode.DEVELOPER_ERROR, "Invalid purchase token.");
        } else if (acknowledgeTestPurchase(params.getPurchaseToken())) {
            result = result(BillingResponseCode.OK, "");
        } else {
            result = result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.");
        }
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    /** Marks the handed-in purchase with this token as acknowledged; false when there is none. */
    private static boolean acknowledgeTestPurchase(String token) {
        synchronized (testPurchases) {
            for (int i = 0; i < testPurchases.size(); i++) {
                Purchase purchase = testPurchases.get(i);
                if (token.equals(purchase.getPurchaseToken())) {
                    try {
                        JSONObject json = new JSONObject(purchase.getOriginalJson());
                        json.put("acknowledged", true);
                        testPurchases.set(i, new Purchase(json.toString(), purchase.getSignature()));
                    } catch (JSONException e) {
                        return false;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public static final class Builder {
        @Nullable
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
        int DEVELOPER_ERROR = 5;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }
}

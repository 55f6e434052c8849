/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing). The library is not served
 * on Maven Central (`mvn dependency:get -Dartifact=com.android.billingclient:billing:6.2.1:aar`
 * fails: it is only on Google's Maven repository), and the real client only talks to the Play Store
 * app through Play Services, which no host here has. Public classes and members the app calls only;
 * it answers unpaid: see BillingClient.
 */
package com.android.billingclient.api;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * A product of the store. The stand-in store answers every product query as unavailable, so no
 * instance is ever made (the real class has no public constructor either).
 */
public final class ProductDetails {
    private final String productId;
    private final String name;
    private final String productType;
    @Nullable
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    private ProductDetails(String productId, String name, String productType,
                           @Nullable List<SubscriptionOfferDetails> subscriptionOfferDetails) {
        this.productId = productId;
        this.name = name;
        this.productType = productType;
        this.subscriptionOfferDetails = subscriptionOfferDetails;
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getProductType() {
        return productType;
    }

    @Nullable
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;

        private SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }
}

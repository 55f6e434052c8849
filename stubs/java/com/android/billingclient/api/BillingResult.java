/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing). The library is not served
 * on Maven Central (`mvn dependency:get -Dartifact=com.android.billingclient:billing:6.2.1:aar`
 * fails: it is only on Google's Maven repository), and the real client only talks to the Play Store
 * app through Play Services, which no host here has. Public classes and members the app calls only;
 * it answers unpaid: see BillingClient.
 */
package com.android.billingclient.api;

/** The answer of a billing call: a BillingClient.BillingResponseCode and a debug message. */
public final class BillingResult {
    private int responseCode;
    private String debugMessage = "";

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private int responseCode;
        private String debugMessage = "";

        private Builder() {
        }

        public Builder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public Builder setDebugMessage(String debugMessage) {
            this.debugMessage = debugMessage;
            return this;
        }

        public BillingResult build() {
            BillingResult result = new BillingResult();
            result.responseCode = responseCode;
            result.debugMessage = debugMessage;
            return result;
        }
    }
}

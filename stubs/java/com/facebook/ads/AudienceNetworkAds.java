/*
 * Stand-in for Meta Audience Network (com.facebook.android:audience-network-sdk), which Maven
 * Central does not serve: only the member the app calls. It starts nothing and shows no ad.
 */
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }
}

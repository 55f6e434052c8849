/*
 * Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk), which Maven Central does not
 * serve: only the members the app calls. No ad ever loads or shows; every load reports a
 * failure, so the app goes on through its own failure paths.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAdListener;

public class MaxAppOpenAd {
    private final String adUnitId;
    private MaxAdListener listener;

    public MaxAppOpenAd(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        NoFill.report(adUnitId, listener);
    }

    public boolean isReady() {
        return false;
    }

    /** Nothing is ever ready, so nothing shows. */
    public void showAd() {
    }
}

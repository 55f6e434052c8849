/*
 * Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk), which Maven Central does not
 * serve: only the members the app calls. No ad ever loads or shows; every load reports a
 * failure, so the app goes on through its own failure paths.
 */
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

/** The one answer every ad of the stand-in gets: no fill, reported on the main thread. */
final class NoFill implements MaxError {
    private NoFill() {
    }

    static void report(String adUnitId, MaxAdListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoadFailed(adUnitId, new NoFill()));
        }
    }

    @Override
    public String getMessage() {
        return "No ads available";
    }
}

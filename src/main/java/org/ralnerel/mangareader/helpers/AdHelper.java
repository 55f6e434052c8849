package org.ralnerel.mangareader.helpers;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.ralnerel.mangareader.feature.main.MainActivity;
import org.ralnerel.mangareader.feature.read.ReadActivity2;

/**
 * Created on first use and then shared by every caller, so all screens see the same map of ads.
 */
public class AdHelper {
    public static AdHelper instance;
    /**
     * Keys are ad unit ids; values are the MaxInterstitialAd built for that unit.
     */
    public final HashMap interstitialAdMap = new HashMap<>();
    private AdHelper(){
    }

    public static AdHelper getInstance(){
        if(instance == null)
            instance = new AdHelper();
        return instance;
    }

    public final void loadAd(Activity activity, String adUnit){
        if(!interstitialAdMap.containsKey(adUnit)){
            // The map entry is added inside the main-thread task, not on the calling thread.
            MainActivity.runOnMainThread(() -> {
                MaxInterstitialAd ad = new MaxInterstitialAd(adUnit, activity);
                interstitialAdMap.put(adUnit, ad);
            });
        }
        else {
            MaxInterstitialAd ad2 = (MaxInterstitialAd) interstitialAdMap.get(adUnit);
            if(!ad2.isReady()){
                MainActivity.runOnMainThread(() -> {
                });
            }
        }
    }

    public final void showAd(Activity activity, String adUnit, AdCallback callback){
        MaxInterstitialAd ad = (MaxInterstitialAd) interstitialAdMap.get(adUnit);
        // Only a ready ad is shown; in every other case the caller gets onAdFailed at once and can
        // carry on.
        if(ad != null && ad.isReady()){
            ad.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    Log.e("AdHelper", "onAdLoaded");
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    Log.e("AdHelper", "onAdDisplayed");
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    Log.e("AdHelper", "onAdHidden");
                    // onShow fires when the ad is dismissed, not when it appears, so the caller
                    // resumes after the user closes it.
                    callback.onShow();
                    MainActivity.runOnMainThread(()->{
                    });
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    Log.e("AdHelper", "onAdClicked");
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    Log.e("AdHelper", "onAdLoadFailed ");
                    // Exponential backoff delay, capped at 2^6 seconds
                    long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, ReadActivity2.retryAttempt)));
                    new Handler().postDelayed(() -> {
                        if ( ad != null && !ad.isReady()) {
                        }
                    }, delayMillis);
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    Log.e("AdHelper", "onAdDisplayFailed");
                    // A display failure reaches the caller the same way as an ad that was not
                    // ready.
                    callback.onAdFailed();
                }
            });
        }
        else {
            callback.onAdFailed();
        }

    }

    public interface AdCallback {
        void onShow();
        void onAdFailed();
    }
}

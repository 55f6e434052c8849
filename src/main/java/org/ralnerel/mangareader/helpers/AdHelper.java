/*
 * Keeps one AppLovin MAX interstitial per ad-unit string in a shared map, loads it and shows it.
 * It also runs one-shot rewarded ads that report back through AdCallback. loadAd creates or
 * reloads a unit's interstitial on the main thread. showAd shows the ad only when it is ready,
 * sends its outcome to the callback and reloads the unit once the ad is closed. loadRewardedAd
 * shows a rewarded ad as soon as it loads, and atomic flags make sure listener events and a
 * main-thread timeout reach the callback at most once between them. Callers reach the code through
 * the lazily created static instance.
 */
package org.ralnerel.mangareader.helpers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleCoroutineScope;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;

import kotlinx.coroutines.CoroutineScopeKt;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.ralnerel.mangareader.feature.main.MainActivity;
import org.ralnerel.mangareader.feature.read.ReadActivity2;

public class AdHelper {
    /**
     * Set by the first getInstance call; every later call returns this same object.
     */
    public static AdHelper instance;
    /**
     * Maps each ad-unit id to its MaxInterstitialAd and is raw-typed, so values are cast back when
     * read. The entry is added inside the main-thread task, so until that task runs, a second
     * loadAd call still sees the key as absent.
     */
    public final HashMap interstitialAdMap = new HashMap<>();
    private AdHelper(){
    }

    public static AdHelper getInstance(){
        if(instance == null)
            instance = new AdHelper();
        return instance;
    }

    /**
     * Creates the unit's interstitial the first time it is asked for; after that it reloads only
     * when the ad is not ready, so an ad that is already loaded is kept.
     */
    public final void loadAd(Activity activity, String adUnit){
        if(!interstitialAdMap.containsKey(adUnit)){
            MainActivity.runOnMainThread(() -> {
                MaxInterstitialAd ad = new MaxInterstitialAd(adUnit, activity);
                interstitialAdMap.put(adUnit, ad);
                ad.loadAd();
            });
        }
        else {
            MaxInterstitialAd ad2 = (MaxInterstitialAd) interstitialAdMap.get(adUnit);
            if(!ad2.isReady()){
                MainActivity.runOnMainThread(() -> {
                    ad2.loadAd();
                });
            }
        }
    }

    /**
     * With no entry for the unit, or an ad that is not ready, onAdFailed fires at once and nothing
     * is shown. Each call replaces the ad's listener, so the callback passed here is the one that
     * hears about this showing.
     */
    public final void showAd(Activity activity, String adUnit, AdCallback callback){
        MaxInterstitialAd ad = (MaxInterstitialAd) interstitialAdMap.get(adUnit);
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
                    // Here onShow means the ad was closed after it was displayed, which is the
                    // point where the caller carries on.
                    callback.onShow();
                    // The shown ad is spent: load the next one for this unit.
                    MainActivity.runOnMainThread(()->{
                        ((MaxInterstitialAd) interstitialAdMap.get(adUnit)).loadAd();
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
                    // Worked example: with ReadActivity2.retryAttempt at 3 the delay is 2^3 = 8 s,
                    // or 8000 ms; at 6 or more it stays at 64 s. The count is only read here, and
                    // a Handler with no looper runs on the current thread's looper.
                    new Handler().postDelayed(() -> {
                        if ( ad != null && !ad.isReady()) {
                            ad.loadAd();
                        }
                    }, delayMillis);
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    Log.e("AdHelper", "onAdDisplayFailed");
                    callback.onAdFailed();
                }
            });
            ad.showAd();
        }
        else {
            callback.onAdFailed();
        }

    }

    /**
     * Loads a rewarded ad and shows it once loaded. The caller hears once: onShow when the user
     * has earned the reward, or onAdFailed when no ad comes (load or display failure, the ad
     * closed early, no answer in time, or the screen's scope ended first).
     */
    public final void loadRewardedAd(AdCallback callback, LifecycleCoroutineScope coroutineScope,
                                     AppCompatActivity activity) {
        // Every outcome path reports only if it is first to flip answered from false to true. The
        // loaded flag lets the timeout tell an ad that never arrived from one that did.
        AtomicBoolean answered = new AtomicBoolean(false);
        AtomicBoolean loaded = new AtomicBoolean(false);
        MaxRewardedAd rewardedAd = MaxRewardedAd.getInstance(REWARDED_AD_UNIT, activity);
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                if (answered.compareAndSet(false, true)) callback.onShow();
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                loaded.set(true);
                // Shows the ad only if no answer was given yet, the lifecycle scope is still
                // active and the activity is not finishing. Otherwise the late ad counts as a
                // failure, unless an answer already went out.
                if (!answered.get() && CoroutineScopeKt.isActive(coroutineScope) && !activity.isFinishing()) {
                    rewardedAd.showAd();
                } else if (answered.compareAndSet(false, true)) {
                    callback.onAdFailed();
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // Closing the ad after onUserRewarded does nothing here because answered is
                // already set; closing it before the reward counts as a failure.
                if (answered.compareAndSet(false, true)) callback.onAdFailed();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                Log.e("AdHelper", "rewarded onAdLoadFailed " + error.getMessage());
                if (answered.compareAndSet(false, true)) callback.onAdFailed();
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (answered.compareAndSet(false, true)) callback.onAdFailed();
            }
        });
        rewardedAd.loadAd();
        // A slow ad network must not hold the caller up (an ad already showing is waited for).
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // Worked example: if an ad loads at 4 s, loaded is true and this task does nothing at
            // 10 s. If nothing has loaded by 10 s, onAdFailed fires, and when the ad loads later
            // onAdLoaded neither shows it nor calls back.
            if (!loaded.get() && answered.compareAndSet(false, true)) callback.onAdFailed();
        }, REWARDED_LOAD_TIMEOUT_MS);
    }

    private static final String REWARDED_AD_UNIT = "YOUR_REWARDED_AD_UNIT_ID";
    private static final long REWARDED_LOAD_TIMEOUT_MS = 10000;

    /**
     * onShow and onAdFailed are the only two outcomes that either ad path reports to its caller.
     */
    public interface AdCallback {
        void onShow();
        void onAdFailed();
    }
}

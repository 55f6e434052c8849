/*
 * Plays the splash screen exit. Over 400 ms the app root view slides up into place while the
 * splash view fades out, and the splash view is removed once the fade ends. Any exception while
 * setting this up is recorded to Crashlytics instead of being thrown.
 */
package org.ralnerel.mangareader.feature.main

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.res.Resources
import android.view.View
import androidx.core.splashscreen.SplashScreen
import androidx.core.splashscreen.SplashScreenViewProvider
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.google.firebase.crashlytics.FirebaseCrashlytics

class SplashExitAnimationListener(private val activity: MainActivity) : SplashScreen.OnExitAnimationListener {
    override fun onSplashScreenExit(splashScreenViewProvider: SplashScreenViewProvider) {

        try {
            // The splash icon starts from no vertical offset.
            splashScreenViewProvider.iconView.setTranslationY(0f)
            val animator = ValueAnimator.ofFloat(1f, 0f).apply {
                interpolator = FastOutSlowInInterpolator()
                duration = 400L

                addUpdateListener { animation: ValueAnimator ->
                    val value = animation.animatedValue as Float
                    activity.root?.run {
                        // value runs from 1 to 0, so the offset shrinks from 16 dp to 0. For
                        // example, at value 0.5 on a density-2 screen, 0.5 * 16 = 8, then 8 * 2 =
                        // 16 px. Truncating before multiplying moves the view in whole-dp steps.
                        translationY = ((value * 16).toInt() * Resources.getSystem().displayMetrics.density).toInt().toFloat()
                    }
                }
            }

            // The second animator uses the same range, duration and interpolator, so the fade
            // stays in step with the slide.
            val subAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
                interpolator = FastOutSlowInInterpolator()
                duration = 400L

                addUpdateListener { animation: ValueAnimator ->
                    val value = animation.animatedValue as Float
                    splashScreenViewProvider.view.alpha = value
                }

                addListener(object :
                    AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // The splash view is removed only after the fade completes, so it stays
                        // visible until its alpha reaches 0.
                        splashScreenViewProvider.remove()
                    }
                })
            }

            // Both animators start together.
            animator.start()
            subAnimator.start()
        } catch (e: Exception) {
            // Logs the failure without rethrowing, so a failed exit animation does not end the
            // activity.
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}

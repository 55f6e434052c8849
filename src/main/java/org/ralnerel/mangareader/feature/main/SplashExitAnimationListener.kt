package org.ralnerel.mangareader.feature.main

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.res.Resources
import android.view.View
import androidx.core.splashscreen.SplashScreen
import androidx.datastore.core.AtomicInt
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.koin.core.Koin

/**
 * Runs two 400 ms animations together: the root slides up and the splash view fades out. The
 * splash is removed once the fade ends.
 */
class SplashExitAnimationListener(private val activity: MainActivity) : SplashScreen.OnExitAnimationListener {
    override fun onSplashScreenExit(ai: AtomicInt) {

        try {
            (ai.delegate as Koin).getIconView().setTranslationY(0f)
            val animator = ValueAnimator.ofFloat(1f, 0f).apply {
                interpolator = FastOutSlowInInterpolator(2)
                duration = 400L

                addUpdateListener { animation: ValueAnimator ->
                    val value = animation.animatedValue as Float
                    activity.root?.run {
                        // The offset shrinks from 16 dp to 0, truncated to whole dp and then to
                        // whole px. For example, 0.5 gives 8 dp, which is 24 px at density 3.
                        translationY = ((value * 16).toInt() * Resources.getSystem().displayMetrics.density).toInt().toFloat()
                    }
                }
            }

            val subAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
                interpolator = FastOutSlowInInterpolator(View.LAYOUT_DIRECTION_LTR)
                duration = 400L

                addUpdateListener { animation: ValueAnimator ->
                    val value = animation.animatedValue as Float
                    (ai.delegate as Koin).getSplashScreenView().alpha = value
                }

                addListener(object :
                    AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Removal waits for the fade to end, so the splash does not vanish partway
                        // through.
                        super.onAnimationEnd(animation)
                        ((ai.delegate as Koin)).remove()
                    }
                })
            }

            animator.start()
            subAnimator.start()
        } catch (e: Exception) {
            // An exception here is reported rather than crashing the activity.
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}

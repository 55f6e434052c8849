/*
 * Keeps the splash shown for at least 500 ms, and for up to 5 s while the activity is not ready.
 */
package org.ralnerel.mangareader.feature.main

import androidx.core.splashscreen.SplashScreen

class SplashKeepOnScreenCondition(private val activity: MainActivity, private val startTime: Long) :
    SplashScreen.KeepOnScreenCondition {
    override fun shouldKeepOnScreen(): Boolean {
        val elapsed = System.currentTimeMillis().minus(startTime)
        // For example, at 1200 ms the splash stays only if ready is false, and past 5000 ms it
        // always goes.
        return elapsed <= 500  || ( !activity.ready && elapsed <= 5000)
    }

}

/*
 * Robolectric tests of the application's start and the quote splash. The first test checks that
 * the Koin and Injekt graphs, the uncaught-exception logger and the thumbnail sizes are in place
 * as soon as the app has booted. The other two tests drive SplashActivity with and without the
 * preference that hides quotes.
 */
package org.ralnerel.mangareader

import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.work.WorkerFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.ralnerel.mangareader.core.db.AppDatabase
import org.ralnerel.mangareader.core.network.cloudflarescrape.NetworkHelper
import org.ralnerel.mangareader.feature.main.MainActivity
import org.ralnerel.mangareader.feature.main.SplashActivity
import org.ralnerel.mangareader.items.ThumbSize
import org.ralnerel.mangareader.utils.FileLogger
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get
import java.util.concurrent.TimeUnit

/** The application's start and the quote splash. */
class StartTest : AppTest() {
    @Test
    fun applicationStartsWithItsModules() {
        val koin = GlobalContext.get()
        assertNotNull(koin.get<AppDatabase>())
        assertNotNull(koin.get<WorkerFactory>())
        assertNotNull(Injekt.get<NetworkHelper>())
        // The file logger is installed as the process-wide handler for uncaught exceptions.
        assertSame(FileLogger.instance, Thread.getDefaultUncaughtExceptionHandler())
        // The log file has already been written during start-up, and the test expects it to name
        // version 215.
        assertTrue(FileLogger.instance.mLogFile.readText().contains("App version: 215"))
        assertTrue(ThumbSize.THUMB_SIZE_LARGE.mWidth > ThumbSize.THUMB_SIZE_SMALL.mWidth)
    }

    @Test
    fun splashShowsAQuoteThenHandsOnToMain() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.cvQuote).visibility)
        assertTrue(splash.findViewById<TextView>(R.id.tvQuote).text.isNotBlank())
        // The hand-off to MainActivity is posted with a delay, and idling two seconds of the main
        // looper runs it. After that the splash has started MainActivity and is finishing.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun splashHidesTheQuoteCardWhenQuotesAreIgnored() {
        // commit writes synchronously, so the value is in place before the splash reads it while
        // being set up.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ignore.quotes", true).commit()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(View.GONE, splash.findViewById<View>(R.id.cvQuote).visibility)
    }
}

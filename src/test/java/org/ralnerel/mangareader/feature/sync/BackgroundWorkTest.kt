/*
 * Runs the app's background jobs under Robolectric: the new-chapter check, suggestions, the
 * periodic backup service and worker scheduling. The tests check output data, posted
 * notifications, database rows and written files. Workers are built with
 * TestListenableWorkerBuilder and awaited synchronously through run, so their effects are in place
 * when it returns. Follow-up work that happens asynchronously, such as marking chapters as read or
 * unscheduling, is polled with waitFor. Notifications are read from the shadow NotificationManager
 * on every access.
 */
package org.ralnerel.mangareader.feature.sync

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import java.io.File
import java.util.zip.ZipFile
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.ralnerel.mangareader.AppTest
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.StubSite
import org.ralnerel.mangareader.core.db.entity.FavouriteInfo
import org.ralnerel.mangareader.feature.Screens
import org.ralnerel.mangareader.feature.Screens.waitFor
import org.ralnerel.mangareader.feature.main.MainActivity
import org.ralnerel.mangareader.feature.newchapter.SuggestionsWorker
import org.ralnerel.mangareader.feature.settings.main.SettingsActivity2
import org.ralnerel.mangareader.feature.sync.backup.Database
import org.ralnerel.mangareader.feature.sync.backup.SyncBackup
import org.ralnerel.mangareader.feature.sync.chapter.worker.NotificationReceiver
import org.ralnerel.mangareader.feature.sync.chapter.worker.SyncChapterWorker
import org.ralnerel.mangareader.providers.NewChaptersProvider
import org.ralnerel.mangareader.providers.staff.MangaProviderManager
import org.ralnerel.mangareader.utils.BackupRestoreUtil
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class BackgroundWorkTest : AppTest() {
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * A getter, so each read sees all notifications posted so far.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Builds a fresh worker of type W for the app and blocks until the future from startWork
     * completes, returning its Result.
     */
    private inline fun <reified W : ListenableWorker> run(): ListenableWorker.Result =
        runBlocking { TestListenableWorkerBuilder<W>(app).build().startWork().get() }

    @Test
    fun newChaptersNotifiedThenMarkedAsRead() = StubSite().use { site ->
        site.install(app)
        // Installing the site registers its providers; the first manga of the madara provider
        // becomes the favourite checked for updates.
        val manga = MangaProviderManager.getInstance(app).providers.get("org.ralnerel.mangareader.stub.madara", null)!!.getList(0, 0, 0)[0]
        Screens.db.favouritesDao().upsert(FavouriteInfo(manga.id, manga.name, "", "", manga.provider, manga.preview, manga.path, 1, 0, 0, 0, 1))
        val provider = NewChaptersProvider.getInstance(app)
        // Marks 1 chapter as seen while the site lists 2, so the check finds exactly one new
        // chapter.
        provider.clearCounter(manga.id, 1) // one chapter seen; the site has two
        prefs.edit().putBoolean("chupd.wifionly", false).commit()
        assertEquals(1, run<SyncChapterWorker>().outputData.getInt("success", 0))
        // A second worker instance supplies the foreground progress notification, whose last
        // action's PendingIntent must carry FLAG_IMMUTABLE.
        val progress = runBlocking { TestListenableWorkerBuilder<SyncChapterWorker>(app).build().getForegroundInfo() }.notification
        assertTrue((shadowOf(progress.actions.last().actionIntent).flags and PendingIntent.FLAG_IMMUTABLE) != 0) // as Android 12 asks
        // chaptersLast stays at the seen count of 1 until marked as read, while chapters rises to
        // the site's 2.
        assertEquals(listOf(1, 2), provider.dao.get(manga.id)!!.let { listOf(it.chaptersLast, it.chapters) })
        val notification = notifications.single { it.extras.getString(NotificationCompat.EXTRA_TITLE) == manga.name }
        // The tap intent of the notification carries the manga path.
        assertEquals(manga.path, shadowOf(notification.contentIntent).savedIntent.getStringExtra("path")) // opens its preview
        val main = Screens.start(MainActivity::class.java)
        main.mNavigationView!!.menu.performIdentifierAction(R.id.nav_new_chapters, 0)
        waitFor("new chapters list") { main.findViewById<RecyclerView>(R.id.recyclerview_manga)?.adapter?.itemCount == 1 }
        // "mark as read" as the system delivers it (Robolectric routes no explicit broadcast to a manifest receiver)
        NotificationReceiver().apply { pendingResult = BroadcastReceiver.PendingResult(0, null, null, 2 /* unregistered */, false, false, null, 0, 0) }
            .onReceive(app, shadowOf(notification.actions.single().actionIntent).savedIntent)
        // Marking as read sets chaptersLast to 2 and cancels that manga's notification; both
        // happen asynchronously, hence the wait.
        waitFor("marked as read") { provider.dao.get(manga.id)!!.chaptersLast == 2 && notifications.none { it.extras.getString(NotificationCompat.EXTRA_TITLE) == manga.name } }
        assertTrue(provider.getNewChaptersList().isEmpty())
    }

    @Test
    fun suggestionsPostOneManga() = StubSite(tls = true).use { site ->
        site.install(app)
        Screens.history(1, "قديمة")
        val result = run<SuggestionsWorker>()
        // hk_count must be positive, yet exactly one notification goes to the hk_suggestions
        // channel.
        assertTrue(result.outputData.getInt("hk_count", 0) > 0)
        assertEquals(1, notifications.count { it.channelId == "hk_suggestions" })
    }

    @Test
    fun autoBackupWritesItsZipAndDate() {
        Screens.favourite(1, "A", 1); Screens.history(2, "B")
        // The periodic backup must be enabled for the service to write anything.
        prefs.edit().putBoolean("backup_periodic", true).commit()
        val zip = File(BackupRestoreUtil.getExternalBackupDir(), "auto_restore.backup")
        Robolectric.buildService(SyncBackup::class.java).create().startCommand(0, 1)
        // The service works in the background; the stored date of the last successful backup marks
        // completion.
        waitFor("auto backup") { Database.temporal().lastSuccessfulBackupDate != null }
        // The zip holds exactly one JSON entry for each table.
        assertEquals(setOf("history.json", "favourites.json"), ZipFile(zip).use { z -> z.entries().toList().map { it.name }.toSet() })
        val settings = Screens.start(SettingsActivity2::class.java, Intent(app, SettingsActivity2::class.java)
            .putExtra(SettingsActivity2.EXTRA_SECTION, SettingsActivity2.SECTION_OTHER))
        val last = (settings.supportFragmentManager.findFragmentById(R.id.container) as androidx.preference.PreferenceFragmentCompat)
            .findPreference<androidx.preference.Preference>("backup_periodic_last")!!
        // The settings screen shows the last-backup entry once a date has been stored.
        waitFor("last backup shown") { last.isVisible }
        // The file is removed so that any write by the second start would be detected.
        zip.delete() // within the period the next start writes nothing
        Robolectric.buildService(SyncBackup::class.java).create().startCommand(0, 2)
        // Nothing is expected to happen, so there is no condition to poll; a fixed pause gives the
        // service time to act if it were going to.
        Thread.sleep(500)
        assertFalse(zip.exists())
    }

    @Test
    fun turningChapterCheckOffUnschedulesTheWorker() {
        fun scheduled() = runBlocking { SyncChapterWorker.isScheduled(app) to SuggestionsWorker.isScheduled(app) }
        // Both workers are scheduled by app start-up.
        waitFor("scheduled at start") { scheduled() == (true to true) }
        // apply writes asynchronously; the wait covers both the write and the reaction that
        // unschedules the worker.
        prefs.edit().putBoolean("chupd", false).apply()
        waitFor("chapter check unscheduled") { scheduled() == (false to true) }
        // Setting hide_suggestions to false is what unschedules the suggestions worker here.
        prefs.edit().putBoolean("hide_suggestions", false).apply()
        waitFor("suggestions unscheduled") { scheduled() == (false to false) }
    }
}

/*
 * Drives the settings screens under Robolectric. Each test opens a section through the same intent
 * the app sends, then clicks preferences and fills dialogs. It reads the results back from shared
 * preferences, the database, toasts or the next started activity. The helpers chain together: open
 * returns the started SettingsActivity2, page is the fragment in its container, and pref looks a
 * key up in that fragment and fails the test when the key is absent. Sections 0 to 5 are used as
 * the headers list, appearance, favourite categories, statistics, storage and the other settings.
 * Work that finishes in the background is polled with waitFor instead of being asserted right
 * after a click.
 */
package org.ralnerel.mangareader.feature.settings

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.format.Formatter
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.DefaultTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.materialswitch.MaterialSwitch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.ralnerel.mangareader.AppTest
import org.ralnerel.mangareader.BuildConfig
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.StubSite
import org.ralnerel.mangareader.components.PieChartView
import org.ralnerel.mangareader.core.db.Data
import org.ralnerel.mangareader.core.db.entity.HistoryInfo
import org.ralnerel.mangareader.feature.Screens
import org.ralnerel.mangareader.feature.Screens.alert
import org.ralnerel.mangareader.feature.Screens.waitFor
import org.ralnerel.mangareader.feature.about.AboutActivity
import org.ralnerel.mangareader.feature.main.MainActivity
import org.ralnerel.mangareader.feature.settings.appearance.AppearanceSettingsFragment
import org.ralnerel.mangareader.feature.settings.general.TopicFavouriteFragment
import org.ralnerel.mangareader.feature.settings.general.adapter.RowTopic
import org.ralnerel.mangareader.feature.settings.main.SettingsActivity2
import org.ralnerel.mangareader.feature.settings.tools.ToolView
import org.ralnerel.mangareader.utils.BackupRestoreUtil
import org.ralnerel.mangareader.utils.FileLogger
import org.ralnerel.mangareader.utils.MangaStore
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast
import java.io.File

class SettingsTest : AppTest() {
    /**
     * A getter, so each access reads the app's default shared preferences as they stand at that
     * moment.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    /** Opens the settings at [section] as the main screen does. */
    private fun open(section: Int): SettingsActivity2 {
        // A real activity serves as the caller so openSettings can start its intent; the shadow
        // records that intent instead of launching it.
        val caller = Robolectric.buildActivity(SettingsActivity2::class.java).setup().get()
        SettingsActivity2.openSettings(caller, 0, section)
        // The recorded intent is launched, so the screen is built from the same extras the app
        // would send.
        return Screens.start(SettingsActivity2::class.java, shadowOf(caller).nextStartedActivity)
    }

    /**
     * The non-null assertion fails the test at once if the container holds no fragment, for
     * example before a header click has been processed.
     */
    private val SettingsActivity2.page get() = supportFragmentManager.findFragmentById(R.id.container)!!

    /**
     * Works only while the page is a preference fragment; a list page such as the categories
     * screen would fail the cast.
     */
    private fun SettingsActivity2.pref(key: String): Preference = (page as PreferenceFragmentCompat).findPreference(key)!!

    @Test
    fun settingsScreensOpenWithTheirPreferences() {
        val headers = open(0)
        // Idling lets the fragment transaction from the header click run before the page is
        // checked.
        headers.pref("header_1").performClick(); Screens.idle()
        assertTrue(headers.page is AppearanceSettingsFragment)
        // pref throws on an absent key, so this loop checks that each key exists without further
        // asserts.
        listOf("pref_app_theme", "pref_theme_dark_amoled_key", "rtl.switchkey").forEach { headers.pref(it) }
        val other = open(5)
        assertEquals(app.getString(R.string.title_other_settings), other.title)
        listOf("backup", "restore", "backup_periodic", "backup_per_frq", "cache_max", "inAppREview", "another_apps", "bugreport")
            .forEach { other.pref(it) }
        // The summary is formatted with the built version name, so the check follows whatever
        // version is built.
        assertEquals(app.getString(R.string.summary_about, BuildConfig.VERSION_NAME), other.pref("about").summary)
        other.pref("inAppREview").performClick()
        // The review entry opens the store page for this package through a market scheme URI.
        assertEquals("market://details?id=${app.packageName}", shadowOf(other).nextStartedActivity.dataString)
        // The log folder and file are created first so that the bug report has content to share.
        FileLogger.getInstance(app).mLogFile.apply { parentFile!!.mkdirs(); writeText("log") }
        other.pref("bugreport").performClick() // the log file, shared
        val chooser = shadowOf(other).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the send intent, and the shared file is its EXTRA_STREAM; reading that
        // URI back through the content resolver proves it resolves to the log just written.
        val uri = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("log", app.contentResolver.openInputStream(uri)!!.reader().readText())
        other.pref("another_apps").performClick()
        assertTrue(alert().isShowing)
    }

    @Test
    fun appearanceSwitchesStoreTheirKeys() {
        val activity = open(1)
        // Toggling RTL shows a toast asking for an update, and the change applies to screens
        // opened afterwards, as the next line checks on a fresh activity.
        activity.pref("rtl.switchkey").performClick()
        assertEquals(app.getString(R.string.pref_rtl_toast_please_update_app_to_take_effect), ShadowToast.getTextOfLatestToast())
        assertEquals(View.LAYOUT_DIRECTION_RTL, open(0).window.decorView.layoutDirection)
        val theme = activity.pref("pref_app_theme") as ListPreference
        // Mirrors what ListPreference does when a user picks an entry: the listener may veto the
        // change, and only an accepted value is stored.
        if (theme.callChangeListener("DARK")) theme.value = "DARK"
        assertEquals(listOf(true, "DARK"), listOf(prefs.getBoolean("rtl.switchkey", false), prefs.getString("pref_app_theme", null)))
        // applied at once (running the looper would recreate the activities of earlier tests too)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun renameAndReorderFavouriteCategories() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Reads each tab's custom title view; it is called again later to see whether the tabs
        // follow the new category order.
        val tabs = { main.get().tabLayout!!.let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.textTitle).text } } }
        // Four tabs here are one leading tab plus the three categories, which is why the later
        // comparison drops the first tab.
        waitFor("main screen tabs") { tabs().size == 4 }
        val list = open(2).findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("categories") { list.adapter?.itemCount == 3 }
        // Keeps the starting names so the edits can be traced from rows [a, b, c].
        val (a, b, c) = (list.adapter as RowTopic).data.map { it.first }
        fun rename(position: Int, name: String) {
            // Each row has its own edit button that opens the rename dialog; idling lets that
            // dialog appear.
            Screens.row(list, position).itemView.findViewById<View>(R.id.cdv_edit).performClick(); Screens.idle()
            alert().findViewById<EditText>(R.id.editText_name)!!.setText(name)
            alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // After this, row 0 carries the new name, so the name a no longer appears among the
        // categories.
        rename(0, " جديدة ")
        // The name c already belongs to the third row, so the dialog stays open instead of
        // renaming.
        rename(1, c) // a name in use is refused
        assertTrue(alert().isShowing)
        alert().dismiss()
        // ItemTouchHelper keeps its callback in a private field, so it is read by reflection and a
        // drag is simulated by calling onMove directly.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
            .get((list.adapter as RowTopic).itemTouchHelper) as ItemTouchHelper.Callback
        // Moving row 0 onto row 1 turns [new, b, c] into [b, new, c].
        callback.onMove(list, Screens.row(list, 0), Screens.row(list, 1))
        // Position 1 now holds the row renamed first, so the rename must reach that category, not
        // the one that started at position 1; the result is [b, second name, c].
        rename(1, "ثانية") // the moved row renames itself
        // getTabWithCount reads the stored categories, so this checks what was persisted rather
        // than the adapter's state.
        assertEquals(listOf(b, "ثانية", c), TopicFavouriteFragment.getTabWithCount(app, emptyList(), false).map { it.first })
        assertFalse(prefs.getString("fav.categories", "")!!.contains(a))
        // Pausing and resuming the main screen makes it reload its tabs from the stored
        // categories.
        main.pause().resume() // back on the main screen its tabs follow
        assertEquals(listOf(b, "ثانية", c), tabs().drop(1).map { it.toString() })
    }

    @Test
    fun categoryAddedBeforeTheListArrivesWaitsForIt() {
        val activity = open(5)
        // Synchronized because runnables are added from whichever thread posts them.
        val held = java.util.Collections.synchronizedList(mutableListOf<Runnable>())
        val io = DefaultTaskExecutor()
        // Disk work still runs, but every post to the main thread is held, so the category list
        // query completes without its result reaching the screen.
        ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() { // the list's delivery waits
            override fun executeOnDiskIO(runnable: Runnable) = io.executeOnDiskIO(runnable)
            override fun postToMainThread(runnable: Runnable) { held += runnable }
            override fun isMainThread() = io.isMainThread
        })
        val topics = TopicFavouriteFragment()
        try {
            activity.supportFragmentManager.beginTransaction().replace(R.id.container, topics).commitNow()
            // Selecting the menu item directly opens the add-category dialog without going through
            // a toolbar.
            topics.onMenuItemSelected(RoboMenuItem(R.id.topic_update)); Screens.idle()
            alert().findViewById<EditText>(R.id.editText_name)!!.setText("جديدة")
            alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // With the list not yet delivered, confirming leaves the dialog open instead of adding
            // the category.
            assertTrue(alert().isShowing)
            waitFor("the list's query") { held.isNotEmpty() }
        } finally {
            // The delegate is restored before the held runnables run, so anything they post goes
            // through the default executor, and later tests are unaffected.
            ArchTaskExecutor.getInstance().setDelegate(null)
        }
        // Running the held posts delivers the list; a second confirm then adds the category, which
        // ends up last.
        held.toList().forEach { it.run() }
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("جديدة", TopicFavouriteFragment.getTabWithCount(app, emptyList(), false).last().first)
    }

    @Test
    fun statisticsShowMangaWithReadingTime() {
        val dao = Screens.db.historyDao()
        dao.upsert(HistoryInfo(1, "قصيرة", "", "", null, "p", "/m/1", 1, 0, 0, 1, null, 0, 30_000, 0, false))
        dao.upsert(HistoryInfo(2, "طويلة", "", "", null, "p", "/m/2", 2, 0, 0, 1, null, 0, 125 * 60_000L, 0, false))
        val activity = open(3)
        val list = activity.findViewById<RecyclerView>(R.id.rv_history)
        waitFor("statistics") { list.adapter?.itemCount == 2 }
        val row = Screens.row(list, 0).itemView
        val res = app.resources
        // The manga with the longer reading time is listed first.
        assertEquals("طويلة", row.findViewById<TextView>(R.id.textView_title).text)
        // Its row shows 2 hours and 5 minutes through the plural resources; the 30 seconds of the
        // other manga appear only in the total.
        assertEquals(res.getString(R.string.joining_dates_template, res.getQuantityString(R.plurals.hours, 2, 2),
            res.getQuantityString(R.plurals.minutes, 5, 5)), row.findViewById<TextView>(R.id.textView_duration).text)
        assertEquals("2 h 5 min 30 s.", activity.findViewById<TextView>(R.id.total_duration).text)
        // 30 s of 7530 s is about 0.4%, below the 5% cut, so only the longer manga gets a segment.
        assertEquals(1, activity.findViewById<PieChartView>(R.id.bar_segment).items.size) // only shares above 5%
        val switch = activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu
            .findItem(R.id.action_switch_stats).actionView as MaterialSwitch
        // The toolbar switch writes key_enable_statistics directly.
        switch.isChecked = false
        assertFalse(prefs.getBoolean("key_enable_statistics", true))
    }

    @Test
    fun storageUsageAndFolder() = StubSite(tls = true).use { site ->
        Data.save(9, 1) // one 4-byte page file
        // Opening the reader on chapter 0 yields the path of the first page file, whose folder is
        // the pages cache measured below.
        val page = File(Screens.openReader(Screens.openPreview(site), 0).get().mReader.getItem(0).mFilename!!)
        val activity = open(4)
        val label = activity.findViewById<TextView>(R.id.label_storage)
        waitFor("storage usage") { label.visibility == View.VISIBLE }
        // Storage usage includes the 4-byte file saved above.
        assertTrue(label.text.contains(Formatter.formatFileSize(app, 4)))
        // The expected value comes from the same size routine, so the label is compared with
        // formatted output instead of a fixed number.
        val pages = Formatter.formatFileSize(app, ToolView.computeSizeInternal(page.parentFile!!))
        val pagesLabel = activity.findViewById<TextView>(R.id.label_pages_cache).text.toString()
        assertTrue(pagesLabel, pagesLabel.contains(pages))
        activity.findViewById<View>(R.id.button_storage_dir).performClick()
        // Picks the first offered folder; that choice is stored under mangadir and shown on the
        // screen.
        alert().listView.performItemClick(null, 0, 0)
        val dir = prefs.getString("mangadir", null)!!
        assertEquals(dir, activity.findViewById<TextView>(R.id.textView_storage_dir).text)
        // A manga's folder is a subfolder of the chosen directory, named by its id, here 10.
        assertEquals(File(dir, "10"), MangaStore.getMangaDir(app, Screens.db.mangaDao(), 10))
    }

    @Test
    fun aboutShowsTheVersion() {
        val other = open(5)
        other.pref("about").performClick()
        val about = Screens.start(AboutActivity::class.java, shadowOf(other).nextStartedActivity)
        assertTrue(about.findViewById<TextView>(R.id.about).text.contains(BuildConfig.VERSION_NAME))
    }

    @Test
    fun outOfRangeCacheSizeIsRefused() {
        val cache = open(5).pref("cache_max")
        // 5 lies below the allowed range of 20 to 1024, so the listener refuses it and a toast
        // names the bounds; 300 is inside the range and shows in the summary.
        assertFalse(cache.callChangeListener(5))
        assertEquals(app.getString(R.string.cache_size_preference_error, 20, 1024), ShadowToast.getTextOfLatestToast())
        assertTrue(cache.callChangeListener(300))
        assertEquals(app.getString(R.string.key_cache_size, "300"), cache.summary)
    }

    @Test
    fun backupAndRestoreFromSettings() {
        // One favourite in category 2 and one history entry, so the restore can be checked table
        // by table.
        Screens.favourite(1, "A", 2); Screens.history(2, "B")
        val other = open(5)
        other.pref("backup").performClick()
        // Backup runs in the background; its done toast starts with backup_done formatted with an
        // empty argument, so only that prefix is matched.
        waitFor("backup written") { ShadowToast.getTextOfLatestToast()?.startsWith(app.getString(R.string.backup_done, "")) == true }
        // Both tables are emptied so that only the restore can bring the rows back.
        Screens.db.favouritesDao().delete(1); Screens.db.historyDao().deleteTable()
        other.pref("restore").performClick()
        // Chooses the first backup listed, which is the one just written.
        alert().listView.performItemClick(null, 0, 0)
        assertEquals(listOf("A" to 2), Screens.db.favouritesDao().getList().map { it.name to it.category })
        assertEquals(listOf("B"), Screens.db.historyDao().getListByLasts().map { it.name })
        assertTrue(BackupRestoreUtil.getExternalBackupDir().listFiles()!!.any { it.name.endsWith(".backup") })
    }
}

/*
 * Robolectric tests that drive MainActivity through its real views, menus and dialogs, with the
 * Screens helpers doing the taps. Work runs on real background threads, so every check after a tap
 * polls with waitFor until the list, the tabs or the database agree. MainScreenTest covers
 * favourites, history, archive import, removal and backup restore on seeded rows. MainBrowseTest
 * and MainStartupTest install a StubSite and check paging, retry, continue-reading, the start-up
 * source migration and the list tip. Dialog steps rely on alert() returning the latest dialog, so
 * each button press must follow the tap that opened that dialog.
 */
package org.ralnerel.mangareader.feature.main

import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.work.WorkManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.ralnerel.mangareader.AppTest
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.StubSite
import org.ralnerel.mangareader.feature.Screens
import org.ralnerel.mangareader.feature.Screens.alert
import org.ralnerel.mangareader.feature.Screens.db
import org.ralnerel.mangareader.feature.Screens.waitFor
import org.ralnerel.mangareader.feature.read.ReadActivity2
import org.ralnerel.mangareader.preference.SourcePreferences
import org.ralnerel.mangareader.providers.LocalMangaProvider
import org.ralnerel.mangareader.providers.staff.MangaProviderManager
import org.ralnerel.mangareader.services.ImportService
import org.ralnerel.mangareader.utils.BackupRestoreUtil
import org.ralnerel.mangareader.utils.MangaStore
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

class MainScreenTest : AppTest() {
    /**
     * Reads the subtitle text of each tab's custom view in tab order, for example "2","2","0","0".
     * It throws if the tab layout or any tab's custom view is missing.
     */
    private fun MainActivity.tabCounts() = (0 until tabLayout!!.tabCount).map {
        tabLayout!!.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.textSubtitle).text.toString()
    }

    /**
     * Names in the order the loader holds them, which is the order the list shows.
     */
    private fun MainActivity.rows() = mListLoader.mList.map { it.name }

    /**
     * A long click starts the selection that the action bar items below act on.
     */
    private fun MainActivity.selectRow(position: Int) =
        Screens.row(findViewById(R.id.recyclerView), position).itemView.performLongClick()

    /** Imports an archive through the saved list's import button and its service; returns the screen once the service has shown its end. */
    private fun import(archive: File): MainActivity {
        // Each step below waits for the one before: the drawer switches to the saved list, the
        // button opens an alert, and its positive button leads to the document picker.
        val activity = Screens.start(MainActivity::class.java)
        Screens.drawer(activity, R.id.nav_local)
        activity.findViewById<android.view.View>(R.id.fab_import).performClick()
        alert().getButton(BUTTON_POSITIVE).performClick()
        Screens.pick(activity, archive)
        // The confirm dialog is told apart from the earlier alert by its positive button's label,
        // because the latest dialog may still be the first one.
        waitFor("import confirm") { (Screens.dialog() as? AlertDialog)?.takeIf { it.isShowing }?.getButton(BUTTON_POSITIVE)?.text == activity.getString(R.string.import_manga) }
        alert().getButton(BUTTON_POSITIVE).performClick()
        Screens.idle()
        // Drains the started-service queue until an ImportService intent turns up. first throws if
        // the queue runs dry, which makes the test fail.
        val started = generateSequence { shadowOf(activity).nextStartedService }
            .first { it.component?.className == ImportService::class.java.name }
        assertEquals(ImportService.ACTION_IMPORT, started.getIntExtra("action", 0))
        // Robolectric only records started services, so the service is created and given its
        // command by hand.
        Robolectric.buildService(ImportService::class.java, started).create().startCommand(0, 1)
        // Either toast ends the wait, so a failing archive returns here as well. Success uses the
        // name without its extension ("Book 1.cbz" gives "Book 1"); failure uses the full file
        // name.
        val end = setOf(app.getString(R.string.import_done, archive.nameWithoutExtension), app.getString(R.string.import_failed, archive.name))
        waitFor("import end") { ShadowToast.getTextOfLatestToast() in end }
        return activity
    }

    @Test
    fun moveSelectedFavouritesToCategory() {
        Screens.favourite(1, "A", 1); Screens.favourite(2, "B", 1)
        val activity = Screens.start(MainActivity::class.java)
        // Both rows sit in category 1, and the tabs are expected to read 2, 2, 0, 0.
        waitFor("favourites") { activity.rows().size == 2 && activity.tabCounts() == listOf("2", "2", "0", "0") }
        activity.selectRow(0)
        Screens.clickActionItem(activity, R.id.action_move)
        // Picks the third entry of the category list, with position and id both 2.
        alert().listView.performItemClick(null, 2, 2)
        alert().getButton(BUTTON_POSITIVE).performClick()
        // After one row moves, the expected counts are 2, 1, 1, 0: the first tab still counts both
        // rows.
        waitFor("moved tab counts") { activity.tabCounts() == listOf("2", "1", "1", "0") }
    }

    @Test
    fun clearHistory() {
        Screens.history(1, "A"); Screens.history(2, "B")
        val activity = Screens.start(MainActivity::class.java)
        Screens.drawer(activity, R.id.nav_history)
        // The expected order is B before A.
        waitFor("history") { activity.rows() == listOf("B", "A") }
        shadowOf(activity).clickMenuItem(R.id.action_clear_history)
        alert().getButton(BUTTON_POSITIVE).performClick()
        // Both the screen and the table have to be empty; an empty list alone could just mean the
        // rows are still loading.
        waitFor("cleared") { activity.rows().isEmpty() && db.historyDao().getListByLasts().isEmpty() }
    }

    /** An archive of two page files. */
    private fun archive(name: String) = File(app.cacheDir, name).also { archive ->
        ZipOutputStream(archive.outputStream()).use { zip ->
            listOf("10.jpg", "2.jpg").forEach { zip.putNextEntry(ZipEntry(it)); zip.write(it.toByteArray()); zip.closeEntry() }
        }
    }

    @Test
    fun importCbzThenRemoveSavedManga() {
        val activity = import(archive("Book 1.cbz"))
        // The list is reloaded by hand because the import finished outside the activity.
        activity.updateContent()
        waitFor("saved list") { activity.rows() == listOf("Book 1") }
        // The folder is looked up before removal so the end of the test can check that it is gone
        // from disk.
        val dir = MangaStore.getMangaDir(app, db.mangaDao(), db.mangaDao().getListByLast().single().id)
        activity.selectRow(0)
        Screens.clickActionItem(activity, R.id.action_remove)
        alert().getButton(BUTTON_POSITIVE).performClick()
        waitFor("removed") { activity.rows().isEmpty() && db.mangaDao().getListByLast().isEmpty() }
        assertFalse(dir.exists())
    }

    @Test
    fun continueReadingOpensImportedArchiveAtItsPage() {
        val activity = import(archive("Lantern.zip"))
        val local = LocalMangaProvider.getInstance(app)
        val saved = local.getDetailedInfo(local.getList(0, 0, 0).single())
        // History is pointed at the first chapter of the saved archive, so continue-reading has
        // something to open.
        db.historyDao().upsert(saved, saved.chapters[0].number, 1, null, 50, 0)
        shadowOf(activity).clickMenuItem(R.id.action_continue)
        var reader: Intent? = null
        waitFor("reader") {
            // The reader is started from the application context, so its queue is read and drained
            // until a ReadActivity2 intent appears.
            reader = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == ReadActivity2::class.java.name }
            reader != null
        }
        assertEquals(0, reader!!.getIntExtra("chapter", -1))
        assertEquals(1, reader!!.getIntExtra("page", -1))
    }

    @Test
    fun badImportFileEndsInErrorMessage() {
        // Content that is not a zip archive, under a .cbz name.
        val archive = File(app.cacheDir, "bad.cbz").apply { writeText("not a zip") }
        import(archive)
        // import() returns on either toast; this asserts that the failure toast was the one shown.
        assertEquals(app.getString(R.string.import_failed, "bad.cbz"), ShadowToast.getTextOfLatestToast())
        assertTrue(db.mangaDao().getListByLast().isEmpty())
    }

    @Test
    fun restoreBackupBringsRowsBack() {
        Screens.favourite(1, "A", 1); Screens.history(2, "B")
        // The backup file is written while the rows exist, then every table is emptied so only the
        // restore can bring them back.
        val backup = BackupRestoreUtil(app).backup()!!
        db.clearAllTables()
        val activity = Screens.start(MainActivity::class.java)
        shadowOf(activity).clickMenuItem(R.id.action_restore)
        Screens.pick(activity, backup)
        // Favourites and history are both checked, since the backup carried one row of each.
        waitFor("restored") { db.favouritesDao().getList().size == 1 && db.historyDao().getListByLasts().size == 1 }
        assertEquals(app.getString(R.string.backup_restored), ShadowToast.getTextOfLatestToast())
    }
}

class MainBrowseTest : AppTest() {
    @Test
    fun browseProviderAndNextPage() = StubSite().use { site ->
        site.install(app)
        val activity = Screens.start(MainActivity::class.java)
        waitFor("team list") { activity.mListLoader.mList.map { it.name } == listOf("Blue Sword", "Red Moon") }
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // A laid-out list scrolled by a few pixels is enough to make the loader ask for the next
        // page.
        list.measure(0, 0); list.layout(0, 0, 480, 800); list.scrollBy(0, 10)
        // Two team requests mean the first page and the next were both fetched, and !isLoading
        // waits for the second to be handled.
        waitFor("next page asked") { site.requested.count { it.startsWith("GET /team") } >= 2 && !activity.mListLoader.isLoading }
        // Takes exactly as many recorded requests as the server counted, so takeRequest never
        // waits on one that was not made.
        val paths = (1..site.server.requestCount).map { site.server.takeRequest().path }
        assertTrue(paths.toString(), "/team/?page=2" in paths)
        // The stub's page 2 is expected to add no rows, so the list stays at two.
        assertEquals(2, activity.mListLoader.mList.size)
        val madara = MangaProviderManager.getInstance(app).mProviders.first { it.name == "Madara Stub" }.id
        // KEY_OPEN_SOURCE opens that provider straight away instead of the default one.
        val byKey = Screens.start(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra(MainActivity.KEY_OPEN_SOURCE, madara))
        waitFor("madara genres") { byKey.mListLoader.mList.size == 2 && byKey.mGenresAdapter.itemCount == 2 }
        // Taps the second genre; its list is expected to hold only Night City.
        Screens.row(byKey.findViewById(R.id.recyclerView_genres), 1).itemView.performClick()
        waitFor("genre list") { byKey.mListLoader.mList.map { it.name } == listOf("Night City") }
    }
    @Test
    fun failedListShowsErrorAndTapLoadsAgain() = StubSite().use { site ->
        site.install(app)
        // Paths in failing make the stub answer with an error until the set is cleared.
        site.failing += "/team/"
        val activity = Screens.start(MainActivity::class.java)
        val holder = activity.findViewById<TextView>(R.id.textView_holder)
        waitFor("error text") { holder.isShown && holder.text.toString() == app.getString(R.string.failed_to_load) }
        site.failing.clear()
        // Tapping the error text is the retry; the holder is expected to hide once rows arrive.
        holder.performClick()
        waitFor("list after retry") { activity.mListLoader.mList.size == 2 && !holder.isShown }
    }
    @Test
    fun continueOpensLastReadChapter() = StubSite().use { site ->
        site.install(app)
        val team = MangaProviderManager.getInstance(app).providers.get("org.ralnerel.mangareader.stub.team", null)!!
        // The second manga of the team list, Red Moon, is the one put into history.
        val manga = team.getList(0, 0, 0)[1]
        db.historyDao().upsert(manga, team.getDetailedInfo(manga).chapters[1].number, 1, null, 75, 0)
        val activity = Screens.start(MainActivity::class.java)
        shadowOf(activity).clickMenuItem(R.id.action_continue)
        var reader: Intent? = null
        // The reader intent is queued on the application, not on the activity.
        waitFor("reader") { reader = shadowOf(app).nextStartedActivity; reader != null }
        assertEquals("Red Moon", reader!!.getStringExtra("name"))
        // Chapter and page are the positions the history row was given.
        assertEquals(1, reader!!.getIntExtra("chapter", -1))
        assertEquals(1, reader!!.getIntExtra("page", -1))
    }
}

class MainStartupTest : AppTest() {
    @Test
    fun startupClearsTempFilesAndMigratesSources() = StubSite().use { site ->
        val temp = File(app.cacheDir, "temp_cbz/left.cbz").apply { parentFile!!.mkdirs(); writeText("x") }
        // Only the repository URL is set; the stub is not installed, so the migration has to
        // install its sources from that index.
        Injekt.get<SourcePreferences>().sourcesRepos().set(setOf(site.url("/index.min.json")))
        // The main looper waits a while after onCreate: the start's update check must not take the migration's place.
        val controller = Robolectric.buildActivity(MainActivity::class.java).create().also { Thread.sleep(1500) }.start().postCreate(null).resume().visible()
        waitFor("migrated list") { controller.get().mListLoader.mList.map { it.name } == listOf("Blue Sword", "Red Moon") }
        assertEquals(app.getString(R.string.migrate_complete_successfully), ShadowToast.getTextOfLatestToast())
        // The leftover file under temp_cbz has to be deleted during start-up.
        assertTrue(!temp.exists())
        // The toolbar and the drawer name the list that shows, also after the migration's recreate.
        val screen = controller.get()
        assertEquals("Team Stub", screen.findViewById<MaterialToolbar>(R.id.toolbar).title)
        assertEquals("Team Stub", screen.mNavigationView!!.checkedItem?.title)
    }

    @Test
    fun listTipSwitchesSuggestionsOff() = StubSite().use { site ->
        site.install(app)
        // With this flag set, the first alert at start is expected to be the list tip.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("main_drawer_learned", true).commit()
        // Looks up the unique work named hk_suggestions each time it is called; get() blocks until
        // WorkManager answers.
        val work = { WorkManager.getInstance(app).getWorkInfosForUniqueWork("hk_suggestions").get() }
        // Suggestions are scheduled before the activity starts, so cancelling them later proves
        // something.
        waitFor("suggestions scheduled") { work().any { !it.state.isFinished } }
        Screens.start(MainActivity::class.java)
        val tip = alert()
        tip.findViewById<View>(R.id.button_hide_suggestions)!!.performClick()
        waitFor("suggestions cancelled") { work().all { it.state.isFinished } }
        tip.getButton(BUTTON_POSITIVE).performClick()
        Screens.idle()
        // The tip is closed and remembered in main_list_tip_shown.
        assertTrue(!tip.isShowing && PreferenceManager.getDefaultSharedPreferences(app).getBoolean("main_list_tip_shown", false))
    }
}

/*
 * Saves manga through the preview screen, MangaSaveHelper and SaveService, then checks what
 * MangaStore holds and that the saved copy reads without the site. save drives the interface up to
 * the SaveService start and returns that intent. run plays the service by hand until it stops
 * itself, so a test can save without running the service or run it afterwards. nextSaveService
 * pulls started-service intents off the application's queue, dropping those for other services.
 */
package org.ralnerel.mangareader.helpers

import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.widget.TextView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.ralnerel.mangareader.AppTest
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.StubSite
import org.ralnerel.mangareader.feature.Screens
import org.ralnerel.mangareader.feature.Screens.alert
import org.ralnerel.mangareader.feature.Screens.waitFor
import org.ralnerel.mangareader.feature.download.service.SaveService
import org.ralnerel.mangareader.feature.preview.PreviewActivity2
import org.ralnerel.mangareader.items.MangaChapter
import org.ralnerel.mangareader.items.MangaSummary
import org.ralnerel.mangareader.providers.LocalMangaProvider
import org.ralnerel.mangareader.utils.MangaStore
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Save a manga for offline reading. */
class SaveTest : AppTest() {
    /** Taps "save" in the preview and confirms; returns the SaveService start it ends in. */
    private fun save(preview: PreviewActivity2): Intent {
        Screens.clickMenu(preview.findViewById(R.id.toolbar), R.id.action_save)
        // The confirmation text is formatted with the arguments 1 and 2, and the wait matches it
        // exactly.
        val confirm = app.getString(R.string.req_ok, 1, 2)
        waitFor("confirm") { Screens.dialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString() == confirm }
        alert().getButton(BUTTON_POSITIVE).performClick()
        var started: Intent? = null
        // The service start may come after the click returns, so the queue is polled until it
        // appears.
        waitFor("save service") { started = nextSaveService(); started != null }
        assertEquals(SaveService.ACTION_SAVE, started!!.getIntExtra("action", 0))
        return started!!
    }

    /** Runs the service as Android would and waits until it stops itself. */
    private fun run(intent: Intent) {
        // create and startCommand invoke onCreate and onStartCommand in the order the system uses.
        val service = Robolectric.buildService(SaveService::class.java, intent).create().startCommand(0, 1).get()
        // Saving fetches pages, so this wait gets the longer limit of 60.
        waitFor("save service done", 60) { shadowOf(service).isStoppedBySelf }
    }

    /**
     * Each call consumes entries from the started-service queue, so starts of other services are
     * discarded along the way.
     */
    private fun nextSaveService() = generateSequence { shadowOf(app).nextStartedService }
        .firstOrNull { it.component?.className == SaveService::class.java.name }

    @Test
    fun savedChaptersOpenOffline() {
        val site = StubSite(tls = true)
        val preview = Screens.openPreview(site)
        run(save(preview))
        val store = MangaStore.getInstance(app)
        val id = preview.mManga.id
        val chapters = store.chaptersDao.getByMangaId(id.toLong())
        // Both chapters of the site are stored, each with 2 page files on disk.
        assertTrue(chapters.size == 2 && chapters.all { store.getPageFiles(id, it.id).count(File::isFile) == 2 })
        // The site is closed before reading, so the reader can only use the saved files.
        site.close()
        // The saved manga is the single entry of the local provider.
        val local = LocalMangaProvider.getInstance(app).getList(0, 0, 0).single()
        val offline = Screens.start(PreviewActivity2::class.java, Intent(app, PreviewActivity2::class.java).putExtras(local.toBundle()))
        waitFor("saved chapters") { offline.mChaptersAdapter.itemCount == 2 }
        val reader = Screens.openReader(offline, 1).get()
        // The first page file lies under this manga's folder in the store.
        assertTrue(reader.mReader.getItem(0).mFilename!!.startsWith(MangaStore.getMangaDir(app, store.mangaDao, id).path))
    }

    @Test
    fun thirdSaveRunsAdGateAndStillSaves() = StubSite(tls = true).use { site ->
        val preview = Screens.openPreview(site)
        // Each save only produces the service start; none of them is run.
        repeat(3) { save(preview) }
        // The counter reaches 3 after three saves; the ad wait dialog must be closed and the save
        // still started.
        assertEquals(3, app.getSharedPreferences("pref_ad", 0).getInt("key_download_retry_count", 0))
        assertTrue("the ad wait dialog is gone", !Screens.dialog()!!.isShowing)
        // Two saves started back to back must both pass the gate and both start the service.
        MangaSaveHelper(preview).run { save(preview.mManga); save(preview.mManga) } // two at once, each behind the gate
        var started = 0
        // Counts starts as they appear until two have been seen.
        waitFor("both saves") { if (nextSaveService() != null) started++; started == 2 }
    }

    @Test
    fun longSummaryGoesThroughBridge() = StubSite(tls = true).use { site ->
        val preview = Screens.openPreview(site)
        val long = MangaSummary(preview.mManga).apply { chapters.clear() }
        // 101 chapters alternate between the links of the two real chapters (n % 2), so each has
        // pages to fetch.
        repeat(101) { n -> long.chapters.add(MangaChapter().apply { number = n; name = "c$n"; readLink = preview.mManga.chapters[n % 2].readLink }) }
        MangaSaveHelper(preview).startDownload(long)
        val started = nextSaveService()!!
        // The chapter list is not carried in the intent extras; the only extra is the action.
        assertTrue(started.extras!!.keySet() == setOf("action"))
        run(started)
        val store = MangaStore.getInstance(app)
        // All 101 chapters are stored, and the last one has its 2 pages.
        assertTrue(store.chaptersDao.getByMangaId(long.id.toLong()).let { it.size == 101 && store.getPageFiles(long.id, it.last().id).size == 2 })
    }
}

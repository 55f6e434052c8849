/*
 * Reader tests: each opens ReadActivity2 on chapters of a TLS stub site, or through ActivityBridge
 * with a long chapter list. They check paging, taps, chapter switching, history saved on pause,
 * page errors with reload, sharing and the battery and time texts. Checks poll with waitFor
 * because page files are fetched on real background threads.
 */
package org.ralnerel.mangareader.feature.read

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.BatteryManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.ralnerel.mangareader.ActivityBridge
import org.ralnerel.mangareader.AppTest
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.StubSite
import org.ralnerel.mangareader.feature.Screens
import org.ralnerel.mangareader.feature.Screens.db
import org.ralnerel.mangareader.feature.Screens.waitFor
import org.ralnerel.mangareader.items.MangaChapter
import org.ralnerel.mangareader.items.MangaSummary
import org.ralnerel.mangareader.providers.staff.MangaProviderManager
import org.ralnerel.mangareader.utils.AppHelper
import org.ralnerel.mangareader.utils.FileLogger
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

class ReaderTest : AppTest() {
    /**
     * The reader's menu lives on the menu panel's toolbar, not on the activity's action bar.
     */
    private fun ReadActivity2.menu(id: Int) = Screens.clickMenu(mMenuPanel.toolbar, id)

    private fun ReadActivity2.pageText(position: Int) =
        Screens.row(mReader, position).itemView.findViewById<TextView>(R.id.textView)

    @Test
    fun readChapterThenNextChapterKeepsHistory() = StubSite(tls = true).use { site ->
        val preview = Screens.openPreview(site)
        val controller = Screens.openReader(preview, 0)
        val reader = controller.get()
        assertEquals("1/2", reader.findViewById<TextView>(R.id.read_page).text.toString())
        fun tap(x: Float, y: Float) {
            val t = SystemClock.uptimeMillis()
            // A down and an up at the same spot and time make a single tap.
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { reader.dispatchTouchEvent(MotionEvent.obtain(t, t, it, x, y, 0)) }
            // Moves the looper clock on by one second so any delayed tap handling runs before the
            // check.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        }
        val metrics = reader.resources.displayMetrics
        tap(metrics.widthPixels / 2f, metrics.heightPixels / 2f)
        assertTrue("a tap in the middle shows the menu", reader.mMenuPanel.mVisible)
        tap(metrics.widthPixels / 2f, metrics.heightPixels / 2f)
        assertFalse("a second tap hides it", reader.mMenuPanel.mVisible)
        val button = Rect().also { reader.findViewById<View>(R.id.button_menu).getGlobalVisibleRect(it) }
        // A tap on the menu button's own centre must not close the menu the way a tap elsewhere
        // does.
        tap(button.exactCenterX(), button.exactCenterY())
        assertTrue("the menu button leaves the menu open", reader.mMenuPanel.mVisible)
        reader.findViewById<View>(R.id.button_next_chapter).performClick()
        waitFor("chapter 2") { reader.mMenuPanel.toolbar.subtitle == "الفصل 2" && reader.mReader.getItem(0).mFilename != null }
        assertTrue(site.requested.toString(), "GET /team/series/blue-sword/2/" in site.requested)
        // Pausing is what writes history, so the row is only checked after it.
        controller.pause()
        val number = reader.mManga.chapters[1].number
        waitFor("history") {
            // Expected values: the second chapter's number, page 0 and percent 75.
            db.historyDao().getById(reader.mManga.id.toLong())?.let { it.chapter == number && it.page == 0 && it.percent == 75 } == true
        }
    }

    @Test
    fun failingPageShowsErrorAndRetryLoadsIt() = StubSite(tls = true).use { site ->
        site.failing += "/team/img/red.png"
        val preview = Screens.openPreview(site)
        Screens.row(preview.findViewById(R.id.recyclerView_chapters), 0).itemView.performClick()
        val reader = Screens.start(ReadActivity2::class.java, shadowOf(preview).nextStartedActivity)
        waitFor("page error") { reader.mReader.itemCount == 2 && reader.mReader.getItem(0).mError != null }
        // The page text is built from the logger's message for the stored error, wrapped in
        // read_error and rendered as HTML.
        val message = FileLogger.getInstance(app).getFailMessage(app, reader.mReader.getItem(0).mError!!)
        assertEquals(AppHelper.fromHtml(app.getString(R.string.read_error, message)).toString(), reader.pageText(0).text.toString())
        site.failing.clear()
        // The reload menu item has to fetch the page again once the stub stops failing.
        reader.menu(R.id.action_reload_page)
        waitFor("page reloaded") { reader.mReader.getItem(0).mFilename != null }
    }

    @Test
    fun sharePageAndInfoTexts() = StubSite(tls = true).use { site ->
        val reader = Screens.openReader(Screens.openPreview(site), 0).get()
        reader.menu(R.id.action_share_page)
        val send = shadowOf(reader).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The shared stream has to hold the same bytes as the page file on disk.
        assertArrayEquals(File(reader.mReader.getItem(0).mFilename!!).readBytes(), app.contentResolver.openInputStream(uri)!!.readBytes())
        // Level 45 on a scale of 50 gives 45 × 100 / 50 = 90, shown as "90%".
        app.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50))
        Screens.idle()
        assertEquals("90%", reader.mTextViewBattery.text.toString())
        assertTrue(reader.findViewById<TextView>(R.id.read_time).text.isNotEmpty())
    }

    @Test
    fun longChapterListComesThroughBridge() = StubSite(tls = true).use { site ->
        site.install(app)
        val team = MangaProviderManager.getInstance(app).providers.get("org.ralnerel.mangareader.stub.team", null)!!
        val manga = team.getDetailedInfo(team.getList(0, 0, 0)[0])
        val long = MangaSummary(manga).apply { chapters.clear() }
        // 700 chapters made by copying the two real chapters in turn (n % 2), renumbered n and
        // named "c0" to "c699".
        repeat(700) { n -> long.chapters.add(MangaChapter(manga.chapters[n % 2].toBundle()).apply { number = n; name = "c$n" }) }
        // The data goes through the bridge, so the intent below carries no extras. Chapter 699 and
        // page index 1 select the last chapter's second page.
        ActivityBridge.getInstance(app).putData(long.toBundle().apply { putInt("chapter", 699); putInt("page", 1) })
        val reader = Screens.start(ReadActivity2::class.java, Intent(app, ReadActivity2::class.java))
        waitFor("last chapter") { reader.mReader.itemCount == 2 && reader.mMenuPanel.toolbar.subtitle == "c699" }
        // Page index 1 of two pages reads "2/2".
        assertEquals("2/2", reader.findViewById<TextView>(R.id.read_page).text.toString())
    }
}

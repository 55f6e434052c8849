/*
 * Robolectric tests drive SourcesActivity the way a user does, through the add dialog, the name
 * dialog and the long-press menu of the first row, against a Madara-style StubSite. They then
 * check what ManualRepo, the history and favourites tables, MangaStore and the files dir hold.
 * Most tests start with add, which needs an empty repo because it ends on single(). options relies
 * on the menu order the tests use: 0 is settings, 1 is icon refresh and 2 is rename.
 */
package org.ralnerel.mangareader.sources

import android.view.View
import android.widget.EditText
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.ralnerel.mangareader.AppTest
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.StubSite
import org.ralnerel.mangareader.core.db.entity.FavouriteInfo
import org.ralnerel.mangareader.core.db.entity.HistoryInfo
import org.ralnerel.mangareader.feature.Screens
import org.ralnerel.mangareader.feature.manga.domain.MangaInfo
import org.ralnerel.mangareader.items.MangaChapter
import org.ralnerel.mangareader.items.MangaSummary
import org.ralnerel.mangareader.providers.LocalMangaProvider
import org.ralnerel.mangareader.sources.manual.ManualRepo
import org.ralnerel.mangareader.sources.model.Ext
import org.ralnerel.mangareader.sources.model.ManualSource
import org.ralnerel.mangareader.utils.MangaStore
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** Sites added by URL (over https, which the code forces), renamed, their settings and icon. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ManualSourcesTest : AppTest() {
    private fun host(site: StubSite) = site.base.substringAfter("://")

    /**
     * With no dialog given, this opens a SourceDialog first. Passing one, as rename does, types
     * into that dialog instead.
     */
    private fun submit(activity: SourcesActivity, text: String, dialog: SourceDialog? = null) {
        val button = activity.findViewById<View>(R.id.add_source_btn)
        // The add button is clicked only while it is shown; otherwise the toolbar's menu_new_repo
        // entry opens the dialog.
        if (dialog == null && button.isShown) button.performClick()
        else if (dialog == null) activity.toolbar.menu.performIdentifierAction(R.id.menu_new_repo, 0)
        Screens.idle()
        // last() takes the newest SourceDialog when more than one is attached.
        val shown = dialog ?: activity.supportFragmentManager.fragments.filterIsInstance<SourceDialog>().last()
        shown.urlEditText.setText(text)
        shown.postiveBtn.performClick()
    }

    /** Adds the site as its user does: the URL, the test scrape, then the name dialog. */
    private fun add(activity: SourcesActivity, site: StubSite): ManualSource {
        submit(activity, host(site))
        // The test scrape goes over the network to the stub, hence the longer wait.
        Screens.waitFor("the name dialog", 30) { Screens.dialog()?.findViewById<View>(R.id.createServer) != null }
        // The name field is prefilled with the name scraped from the site.
        assertEquals("Madara Stub", Screens.dialog()!!.findViewById<EditText>(R.id.serverUrl).text.toString())
        Screens.dialog()!!.findViewById<View>(R.id.createServer).performClick()
        Screens.waitFor("the new source in the list") { names(activity) == listOf("Madara Stub") }
        // single() fails unless exactly one manual source is stored.
        return ManualRepo.getAll(app).single()
    }

    private fun options(activity: SourcesActivity, item: Int) {
        activity.extensionRv.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        // The item index picks the menu entry, so these tests break if the menu order changes.
        Screens.alert().listView.performItemClick(null, item, item.toLong())
        Screens.idle()
    }

    @Test
    fun siteAddedByUrlIsSavedWithItsIconAndShows() = StubSite("madara", tls = true).use { site ->
        val activity = Screens.start(SourcesActivity::class.java)
        val source = add(activity, site)
        assertEquals(Ext.MAD, source.sExt)
        assertEquals(site.base, source.baseUrl)
        // The icon is saved as fav/<id>.png in filesDir, and an empty or absent file has length 0.
        assertTrue(File(app.filesDir, "fav/${source.id}.png").length() > 0)
        submit(activity, host(site))
        Screens.waitFor("the duplicate toast") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.duplicate_domain) }
        // A StubSite closed right after it starts leaves an address with nothing listening, so the
        // scrape fails.
        submit(activity, host(StubSite(tls = true).apply { close() }))
        Screens.waitFor("the failure toast", 30) { ShadowToast.getTextOfLatestToast() == app.getString(R.string.failed_domain) }
    }

    @Test
    fun madaraSiteWithItsListAtSeriesIsRecognised() = StubSite("madara", tls = true).use { site ->
        site.failing += "/manga/page/1/" // this site keeps its list at /series only
        val source = add(Screens.start(SourcesActivity::class.java), site)
        // With /manga/page/1/ failing, the saved listUrl must fall back to /series.
        assertEquals("/series", source.parameters.listUrl)
    }

    @Test
    fun renameRewritesHistoryFavouritesAndSavedManga() = StubSite("madara", tls = true).use { new ->
        val activity = Screens.start(SourcesActivity::class.java)
        val old = StubSite("madara", tls = true)
        val source = add(activity, old)
        // The old site is closed before the rename, so only the new host can answer.
        old.close()
        val path = "${old.base}/manga/night-city/"
        // History and favourites rows both point at the old base through source.id, and the rename
        // must rewrite them.
        Screens.db.historyDao().upsert(HistoryInfo(1L, "Night City", "", "", "", source.id, path, 1L, 0, 0, 1, null, 0, 0, 0, false))
        Screens.db.favouritesDao().upsert(FavouriteInfo(2, "Night City", "", "", source.id, "", path, 1L, 0, 0, 0, 0))
        val store = MangaStore.getInstance(app)
        val chapter = store.pushChapter(MangaChapter().apply { name = "الفصل 1" },
            store.pushManga(MangaSummary(MangaInfo().apply { id = 3; name = "Night City"; this.path = path; provider = source.id })))
        // A real page file is written so the test can show it still exists after the saved manga
        // moves.
        store.pushPage(3, chapter, 1, File(store.getChapterDir(3, chapter), "1.png").apply { writeText("page") })
        options(activity, 2)
        // Rename reuses the SourceDialog that the menu opened, so it is passed in rather than
        // opened again.
        submit(activity, host(new), activity.supportFragmentManager.fragments.filterIsInstance<SourceDialog>().last())
        Screens.waitFor("the rename", 30) { ShadowToast.getTextOfLatestToast() == app.getString(R.string.done) }
        val renamed = ManualRepo.getAll(app).single()
        assertEquals(new.base, renamed.baseUrl)
        val moved = "${new.base}/manga/night-city/"
        assertEquals(moved, Screens.db.historyDao().findWhere(renamed.id).single().path)
        assertEquals(moved, Screens.db.favouritesDao().findWhere(renamed.id).single().path)
        // Exactly one locally saved manga must remain after the rename.
        val saved = LocalMangaProvider.getInstance(app).getList(0, 0, 0).single()
        assertEquals(moved, LocalMangaProvider.getInstance(app).getByKey(renamed.id).single().source)
        // The page pushed before the rename is still found under the saved manga's id.
        assertTrue(store.getPageFiles(saved.id, chapter).single().exists())
    }

    @Test
    fun advancedSettingsAndIconRefreshAreReachable() = StubSite("madara", tls = true).use { site ->
        val activity = Screens.start(SourcesActivity::class.java)
        val source = add(activity, site)
        options(activity, 0)
        val settings = Screens.alert()
        // Toggles the paraWithoutAjax option; the positive button then saves it to ManualRepo.
        settings.findViewById<View>(R.id.paraWithoutAjax)!!.performClick()
        settings.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        Screens.idle()
        assertTrue(ManualRepo.getAll(app).single().parameters.paraWithoutAjax)
        // Deleting the icon first means its reappearance proves the refresh wrote it.
        val icon = File(app.filesDir, "fav/${source.id}.png").apply { delete() }
        options(activity, 1)
        Screens.waitFor("the icon") { icon.length() > 0 }
        site.close() // a refresh that fails still ends
        options(activity, 1)
        // The refresh's progress dialog must close even though the site is down.
        Screens.waitFor("the failed refresh's end", 30) { Screens.dialog()?.isShowing == false }
    }
}

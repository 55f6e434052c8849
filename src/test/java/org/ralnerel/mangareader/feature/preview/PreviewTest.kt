package org.ralnerel.mangareader.feature.preview

import android.content.DialogInterface.BUTTON_NEUTRAL
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.ShortcutManager
import com.google.android.material.navigation.NavigationView
import java.io.File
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
import org.ralnerel.mangareader.feature.main.MainActivity
import org.ralnerel.mangareader.feature.manga.domain.MangaInfo
import org.ralnerel.mangareader.items.MangaChapter
import org.ralnerel.mangareader.items.MangaSummary
import org.ralnerel.mangareader.providers.LocalMangaProvider
import org.ralnerel.mangareader.providers.staff.MangaProviderManager
import org.ralnerel.mangareader.sources.SourceDialog
import org.ralnerel.mangareader.sources.manual.ManualRepo
import org.ralnerel.mangareader.sources.model.Ext
import org.ralnerel.mangareader.sources.model.ManualParameter
import org.ralnerel.mangareader.sources.model.ManualSource
import org.ralnerel.mangareader.utils.MangaStore
import org.robolectric.Shadows.shadowOf

/**
 * Preview tests: each opens PreviewActivity2 from the stub site's main list, from a saved manga or
 * from a pinned shortcut. They then drive its toolbar menu and the dialogs it opens. Each check
 * polls with waitFor, because details, favourites and files change on background threads. Taps go
 * through the real toolbar menu, and results are read back from the activity's fields, the
 * database, the file system or the intents it started.
 */
class PreviewTest : AppTest() {
    private fun PreviewActivity2.menu(id: Int) = Screens.clickMenu(findViewById(R.id.toolbar), id)

    @Test
    fun previewShowsChaptersAndDescription() = StubSite().use { site ->
        val preview = Screens.openPreview(site)
        assertEquals("Blue Sword", preview.mTextViewTitle.text.toString())
        assertTrue(preview.mTextViewDescription.text.contains("A sword that is blue."))
        // Chapter names are shown exactly as the stub site gives them.
        assertEquals(listOf("الفصل 1", "الفصل 2"), preview.mManga.chapters.map { it.name })
    }

    @Test
    fun favouriteFromPreviewThenRemove() = StubSite().use { site ->
        val preview = Screens.openPreview(site)
        preview.menu(R.id.action_favourite)
        // Picks the list entry at position 2, which is expected to land the manga in category 2.
        alert().listView.performItemClick(null, 2, 2)
        waitFor("favourite in category 2") { db.favouritesDao().getList(2).map { it.name } == listOf("Blue Sword") && preview.inFav }
        preview.menu(R.id.action_favourite)
        // On a manga that is already a favourite, the dialog's neutral button removes it.
        alert().getButton(BUTTON_NEUTRAL).performClick()
        waitFor("favourite removed") { db.favouritesDao().getList().isEmpty() && !preview.inFav }
    }

    @Test
    fun changeSourceThroughSourceDialogResult() = StubSite().use { site ->
        site.install(app)
        val main = Screens.start(MainActivity::class.java)
        val preview = Screens.openPreview(main)
        val oldHost = preview.mManga.path.substringAfter("://").substringBefore('/')
        preview.menu(R.id.action_source)
        val dialog = preview.supportFragmentManager.fragments.filterIsInstance<SourceDialog>().single()
        // As the new site's save button does: stored, then handed to the dialog.
        val source = ManualSource("New", "https://new.example", Ext.Them, null, false, null, ManualParameter())
        // Stored first, as the dialog expects a source that already exists in the repository.
        ManualRepo(app).updateAll(listOf(source))
        dialog.onSourceCreate(source)
        Screens.idle()
        assertEquals(source.id, preview.mManga.provider)
        // The path has to move to the new host and keep nothing of the old one.
        assertTrue(preview.mManga.path, preview.mManga.path.contains("new.example") && !preview.mManga.path.contains(oldHost))
        // Robolectric does not deliver results between activities, so the preview's result is
        // handed to the main screen by hand.
        shadowOf(main).receiveResult(preview.intent, shadowOf(preview).resultCode, shadowOf(preview).resultIntent)
        Screens.idle()
        val drawer = main.findViewById<NavigationView>(R.id.navigation_view).menu
        assertTrue("the new site joins the drawer", (0 until drawer.size()).any { drawer.getItem(it).title == "New" })
    }

    @Test
    fun shareBuildsSendIntent() = StubSite().use { site ->
        val preview = Screens.openPreview(site)
        preview.menu(R.id.action_share)
        // Sharing starts a chooser, and the send intent is wrapped inside it.
        val send = shadowOf(preview).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The text is the manga's path, a newline, then the app's share line.
        assertEquals(preview.mManga.path + "\n" + app.getString(R.string.share_with_ant), send.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("Blue Sword", send.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun removeSavedChapter() {
        val store = MangaStore.getInstance(app)
        val manga = MangaSummary(MangaInfo().apply { name = "Saved"; path = "https://site/saved"; provider = "p" })
        // A saved manga is built directly in MangaStore with two chapters, each holding one page
        // file, so no network is needed.
        val id = store.pushManga(manga)
        val dirs = listOf(1, 2).map { n ->
            val chapter = store.pushChapter(MangaChapter().apply { name = "c$n"; number = n }, id)
            store.pushPage(id, chapter, 0, File(store.getChapterDir(id, chapter), "0.png").apply { writeText("p") })
            store.getChapterDir(id, chapter)
        }
        val local = LocalMangaProvider.getInstance(app).getList(0, 0, 0).single()
        // Opened from the local provider's bundle, as the saved list would open it.
        val preview = Screens.start(PreviewActivity2::class.java, Intent(app, PreviewActivity2::class.java).putExtras(local.toBundle()))
        waitFor("saved chapters") { preview.mChaptersAdapter.itemCount == 2 }
        preview.menu(R.id.action_remove)
        // Picks the first chapter, c1, for removal.
        alert().listView.performItemClick(null, 0, 0)
        alert().getButton(BUTTON_POSITIVE).performClick()
        // Both the adapter and the chapter table have to drop to one row.
        waitFor("one chapter left") { preview.mChaptersAdapter.itemCount == 1 && store.chaptersDao.getByMangaId(id.toLong()).size == 1 }
        assertEquals("c2", preview.mManga.chapters.single().name)
        // The removed chapter's folder has to be deleted from disk.
        assertFalse(dirs[0].exists())
    }

    @Test
    fun shortcutOpensPreview() = StubSite(tls = true).use { site ->
        val preview = Screens.openPreview(site)
        preview.menu(R.id.action_shortcut)
        val shortcuts = app.getSystemService(ShortcutManager::class.java)
        // Waits for a pinned shortcut and for a broadcast on the application.
        waitFor("pinned shortcut") { shortcuts.pinnedShortcuts.isNotEmpty() && shadowOf(app).broadcastIntents.isNotEmpty() }
        val pinned = shortcuts.pinnedShortcuts.single()
        val intent = pinned.intent!!
        // The shortcut's intent has to open the preview again through this action.
        assertEquals("org.ralnerel.mangareader.action.PREVIEW", intent.action)
        val fromShortcut = Screens.start(PreviewActivity2::class.java, intent)
        waitFor("shortcut preview") { fromShortcut.mChaptersAdapter.itemCount == 2 }
        // Again, the cover now in Glide's memory cache: the launcher's icon may not recycle the pin's bitmap.
        fromShortcut.menu(R.id.action_shortcut)
        // !== requires a new shortcut object, and two broadcasts show that both pins went through.
        waitFor("shortcut pinned again") { shortcuts.pinnedShortcuts.single() !== pinned && shadowOf(app).broadcastIntents.size == 2 }
    }

    @Test
    fun failedDetailsShowErrorAndRetryLoads() = StubSite().use { site ->
        site.install(app)
        val madara = MangaProviderManager.getInstance(app).providers.get("org.ralnerel.mangareader.stub.madara", null)!!
        val manga = madara.getList(0, 0, 0)[0]
        // Only the details page of this manga fails, so the list itself still loads.
        site.failing += "/madara/manga/night-city/"
        val preview = Screens.start(PreviewActivity2::class.java, Intent(app, PreviewActivity2::class.java).putExtras(manga.toBundle()))
        waitFor("error") { preview.snack?.isShown == true }
        // The holder must show an error, not the loading text.
        assertTrue(preview.mTextViewChaptersHolder.text.isNotEmpty() && preview.mTextViewChaptersHolder.text != app.getString(R.string.loading))
        site.failing.clear()
        // Tapping the holder is the retry.
        preview.mTextViewChaptersHolder.performClick()
        waitFor("chapters after retry") { preview.mChaptersAdapter.itemCount == 2 }
    }
}

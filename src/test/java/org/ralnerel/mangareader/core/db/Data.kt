package org.ralnerel.mangareader.core.db

import android.content.Context
import android.net.ConnectivityManager
import java.io.File
import org.ralnerel.mangareader.feature.manga.domain.MangaInfo
import org.ralnerel.mangareader.items.MangaChapter
import org.ralnerel.mangareader.items.MangaSummary
import org.ralnerel.mangareader.providers.LocalMangaProvider
import org.ralnerel.mangareader.utils.MangaStore
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Shared steps of the data tests (the rest are in feature/Screens). */
object Data {
    val app: Context get() = RuntimeEnvironment.getApplication()

    fun manga(id: Int, name: String = "M$id") = MangaInfo().apply {
        this.id = id; this.name = name; path = "/m/$id"; provider = "p"; genres = "أكشن"
    }

    /** Saves a manga as SaveService does (rows and one page file a chapter); the saved copy as listed. */
    fun save(id: Int, vararg numbers: Int): MangaInfo {
        val store = MangaStore.getInstance(app)
        val mangaId = store.pushManga(MangaSummary(manga(id)))
        for (n in numbers) {
            val chapterId = store.pushChapter(MangaChapter().apply { number = n; name = "ch$n" }, mangaId)
            val file = File(store.getChapterDir(mangaId, chapterId), "1.png").apply { writeText("page") }
            store.pushPage(mangaId, chapterId, 1, file)
        }
        return LocalMangaProvider.getInstance(app).getList(0, 0, 0).first { it.id == mangaId }
    }

    /** The device without a network, as ConnectionSource sees it. */
    fun offline() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance())
    }
}

package org.ralnerel.mangareader.providers

import android.content.Context

import org.ralnerel.mangareader.core.db.AppDatabase
import org.ralnerel.mangareader.core.db.dao.FavouritesDao
import org.ralnerel.mangareader.core.db.dao.NewChapterDao
import org.ralnerel.mangareader.core.db.entity.NewChaptersEntity
import org.ralnerel.mangareader.feature.manga.domain.MangaInfo
import org.ralnerel.mangareader.items.MangaUpdateInfo
import org.ralnerel.mangareader.lists.MangaList
import org.ralnerel.mangareader.providers.FavouritesProvider.Companion.toMangaInfo
import org.ralnerel.mangareader.providers.staff.MangaProviderManager

/**
 * The favourites with chapters the reader has not seen. For each favourite `new_chapters` keeps
 * the chapter count the reader last saw (chapters_last) and the count last found on its site
 * (chapters).
 */
class NewChaptersProvider private constructor(context: Context) : MangaProvider(context) {

    @JvmField
    val dao: NewChapterDao = AppDatabase.getInstance(context).newChapterDao()

    private val favouritesDao: FavouritesDao = AppDatabase.getInstance(context).favouritesDao()

    override fun getList(page: Int, sort: Int, genre: Int): MangaList {
        val list = MangaList()
        list.skipNextPage = true
        if (page == 0) {
            list.addAll(getNewChaptersList())
        }
        return list
    }

    /** The favourites that have unseen chapters, in the favourites' order. */
    fun getNewChaptersList(): List<MangaInfo> {
        val ids = dao.getLastUpdates().mapNotNullTo(HashSet()) { it.id }
        return favouritesDao.getList().filter { it.id in ids }.map { it.toMangaInfo() }
    }

    /** The reader has seen chaptersCount chapters of this manga. */
    fun clearCounter(mangaId: Int, chaptersCount: Int) {
        dao.upsert(NewChaptersEntity(mangaId, chaptersCount, chaptersCount))
    }

    /** The reader has seen every chapter found for this manga. */
    fun markAsViewed(mangaId: Int) {
        val entity = dao.get(mangaId) ?: return
        dao.upsert(NewChaptersEntity(mangaId, entity.chapters, entity.chapters))
    }

    fun markAllAsViewed() {
        dao.markAllAsViewed()
    }

    /**
     * Asks the provider of every favourite for its chapters and stores the counts. Returns the
     * favourites whose count grew since the last check. A favourite seen for the first time only
     * has its count stored; one whose provider is missing or fails is skipped.
     */
    fun checkForNewChapters(): Array<MangaUpdateInfo> {
        val providers = MangaProviderManager.getInstance(context).providers
        val updates = ArrayList<MangaUpdateInfo>()
        val checked = ArrayList<String?>()
        for (favourite in favouritesDao.getList()) {
            val info = favourite.toMangaInfo()
            val chapters = try {
                val provider = providers.get(info.provider, info.path) ?: continue
                provider.getDetailedInfo(info)?.chapters ?: continue
            } catch (e: Exception) {
                e.printStackTrace()
                continue
            }
            checked.add(info.id.toString())
            val count = chapters.size
            val stored = dao.get(info.id)
            if (stored == null) {
                dao.upsert(NewChaptersEntity(info.id, count, count))
                continue
            }
            val last = stored.chaptersLast ?: count
            if (count > (stored.chapters ?: 0) && count > last) {
                updates.add(MangaUpdateInfo().also {
                    it.mangaId = info.id
                    it.mangaName = info.name
                    it.imageCoverUrl = info.preview
                    it.lastChapters = last
                    it.chapters = count
                    chapters.drop(last).mapTo(it.chaptersList) { chapter -> chapter.name }
                    it.updateBundle = info.toBundle()
                })
            }
            if (count != stored.chapters) {
                dao.upsert(NewChaptersEntity(info.id, last, count))
            }
        }
        if (checked.isNotEmpty()) {
            // seconds, as the column is read back as an Int
            favouritesDao.updateLastUpdate(checked.toTypedArray(), System.currentTimeMillis() / 1000)
        }
        return updates.toTypedArray()
    }

    companion object {
        @Volatile
        private var instance: NewChaptersProvider? = null

        @JvmStatic
        fun getInstance(context: Context): NewChaptersProvider =
            instance ?: synchronized(this) {
                instance ?: NewChaptersProvider(context.applicationContext).also { instance = it }
            }
    }
}

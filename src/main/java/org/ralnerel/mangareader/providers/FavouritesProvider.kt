package org.ralnerel.mangareader.providers

import android.content.Context

import org.ralnerel.mangareader.core.db.AppDatabase
import org.ralnerel.mangareader.core.db.dao.FavouritesDao
import org.ralnerel.mangareader.core.db.entity.FavouriteInfo
import org.ralnerel.mangareader.core.util.DatabaseExecuteHelper
import org.ralnerel.mangareader.feature.manga.domain.MangaInfo
import org.ralnerel.mangareader.lists.MangaList

/**
 * The favourites as a source of manga. The genre index is the category tab: 0 lists every
 * favourite, n the favourites filed under category n.
 */
class FavouritesProvider private constructor(context: Context) : MangaProvider(context) {

    @JvmField
    val dao: FavouritesDao = AppDatabase.getInstance(context).favouritesDao()

    @JvmField
    val databaseExecuteHelper = DatabaseExecuteHelper()

    override fun getList(page: Int, sort: Int, genre: Int): MangaList {
        val list = MangaList()
        list.skipNextPage = true
        if (page > 0) {
            return list
        }
        (if (genre == 0) dao.getList() else dao.getList(genre)).mapTo(list) { it.toMangaInfo() }
        return list
    }

    /** Moves the given favourites into category; run it through [databaseExecuteHelper]. */
    fun favouritesTask(ids: LongArray, category: Int): Runnable = Runnable { dao.move(ids, category) }

    override fun remove(ids: LongArray, onDone: () -> Unit) {
        databaseExecuteHelper.execute(Runnable { dao.deleteBy(ids) }, onDone)
    }

    /** The favourites checked for updates longest ago first. */
    fun getListOldUpdate(limit: Int): List<MangaInfo> = dao.getListOldUpdate(limit).map { it.toMangaInfo() }

    companion object {
        /** Counts the changes of the category list, so the screens showing the tabs rebuild them. */
        var timerManyTab: Int = 0

        @Volatile
        private var instance: FavouritesProvider? = null

        @JvmStatic
        fun getInstance(context: Context): FavouritesProvider =
            instance ?: synchronized(this) {
                instance ?: FavouritesProvider(context.applicationContext).also { instance = it }
            }

        @JvmStatic
        fun FavouriteInfo.toMangaInfo(): MangaInfo = MangaInfo().also {
            it.id = id ?: 0
            it.name = name
            it.subtitle = subtitle
            it.genres = summary
            it.provider = provider
            it.preview = preview
            it.path = path
            it.percent = percent ?: 0
            it.rating = (rating ?: 0).toFloat()
        }
    }
}

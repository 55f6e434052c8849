package org.ralnerel.mangareader.providers

import android.content.Context

import org.ralnerel.mangareader.core.db.AppDatabase
import org.ralnerel.mangareader.core.db.dao.HistoryDao
import org.ralnerel.mangareader.core.db.entity.HistoryInfo
import org.ralnerel.mangareader.core.util.DatabaseExecuteHelper
import org.ralnerel.mangareader.feature.manga.domain.MangaInfo
import org.ralnerel.mangareader.lists.MangaList

/**
 * The reading history as a source of manga: the `history` rows, newest first, all on the first
 * page.
 */
class HistoryProvider private constructor(context: Context) : MangaProvider(context) {

    @JvmField
    val dao: HistoryDao = AppDatabase.getInstance(context).historyDao()

    @JvmField
    val databaseExecuteHelper = DatabaseExecuteHelper()

    /** sort 0: last read first; any other: by name. */
    override fun getList(page: Int, sort: Int, genre: Int): MangaList {
        val list = MangaList()
        list.skipNextPage = true
        if (page > 0) {
            return list
        }
        list.addAll(HistoryInfo.historyToMangaList(if (sort == 0) dao.getListByLasts() else dao.getListByName()))
        return list
    }

    override fun search(page: Int, query: String): MangaList {
        val list = MangaList()
        list.skipNextPage = true
        if (page == 0) {
            list.addAll(HistoryInfo.historyToMangaList(dao.search(query)))
        }
        return list
    }

    /** Clears the whole history; run it through [databaseExecuteHelper]. */
    fun historyTask(): Runnable = Runnable { dao.deleteTable() }

    override fun remove(ids: LongArray, onDone: () -> Unit) {
        databaseExecuteHelper.execute(Runnable { dao.delete(ids) }, onDone)
    }

    /** Where the reader stopped in this manga, or null when it was never opened. */
    fun get(info: MangaInfo): HistoryInfo? = dao.getById(info.id.toLong())

    companion object {
        @Volatile
        private var instance: HistoryProvider? = null

        @JvmStatic
        fun getInstance(context: Context): HistoryProvider =
            instance ?: synchronized(this) {
                instance ?: HistoryProvider(context.applicationContext).also { instance = it }
            }
    }
}

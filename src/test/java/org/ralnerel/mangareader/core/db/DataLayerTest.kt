/*
 * Tests the data layer through the view models and providers the screens use. The tests cover
 * reading history written by ReadViewModel and resumed offline by QuickReadTask, favourites with
 * their per-category counts, and deleting a search-history entry. The last test opens a hand-built
 * version-21 database through the migrations. Each test waits with waitFor on saves that finish
 * off the calling thread.
 */
package org.ralnerel.mangareader.core.db

import android.database.sqlite.SQLiteDatabase
import androidx.lifecycle.Observer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.ralnerel.mangareader.AppTest
import org.ralnerel.mangareader.core.db.Data.manga
import org.ralnerel.mangareader.core.db.entity.CategoryCount
import org.ralnerel.mangareader.core.db.entity.SearchHistoryEntity
import org.ralnerel.mangareader.feature.Screens.waitFor
import org.ralnerel.mangareader.feature.read.ReadViewModel
import org.ralnerel.mangareader.feature.search.SearchViewModel
import org.ralnerel.mangareader.feature.settings.general.TopicFavouriteFragment
import org.ralnerel.mangareader.feature.manga.domain.MangaInfo
import org.ralnerel.mangareader.items.MangaChapter
import org.ralnerel.mangareader.items.MangaSummary
import org.ralnerel.mangareader.sources.interactor.SourceExceptionCallback
import org.ralnerel.mangareader.sources.model.FromWich
import org.ralnerel.mangareader.providers.FavouritesProvider
import org.ralnerel.mangareader.providers.HistoryProvider
import org.ralnerel.mangareader.providers.LocalMangaProvider
import org.ralnerel.mangareader.utils.ArrayHelper
import org.ralnerel.mangareader.utils.QuickReadTask

class DataLayerTest : AppTest() {
    private val history get() = HistoryProvider.getInstance(app)

    @Test
    fun readingHistoryFromTheReader() {
        // Saved manga 7 has chapters numbered 5 and 6, each with one page file.
        val saved = Data.save(7, 5, 6)
        val manga = LocalMangaProvider.getInstance(app).getDetailedInfo(saved)
        val vm = ReadViewModel().apply { mangaIdLiveData.value = 7L; duration = System.currentTimeMillis() - 60_000 }
        // Chapter index 1 in the list 5, 6 is number 6. Page index 4 is stored as is. The duration
        // set a minute back gives the reading time.
        vm.addToHistory(history, 1, 10, 4, manga, true, true) // chapter no. 6, page 5 of 10, a minute read
        waitFor("history row") { history.get(manga) != null }
        val row = history.get(manga)!!
        assertEquals(listOf(6, 4, 75, "[\"6\"]"), listOf(row.chapter, row.page, row.percent, row.lastIndex))
        assertTrue(row.duration >= 60_000)
        assertEquals(listOf("M7"), history.getList(0, 0, 0).map { it.name })
        // With no network, QuickReadTask resumes from the saved copy and the history row. Calling
        // doInBackground directly runs it on this thread.
        Data.offline()
        val resume = QuickReadTask(app, object : SourceExceptionCallback {
            override fun sourceNotFound(info: MangaInfo, from: FromWich) = Unit
        }).doInBackground(saved)!!
        // The resume bundle gives chapter index 1 (number 6) and page 4, matching the history row
        // above.
        assertEquals(listOf(1, 4), listOf(resume.getInt("chapter"), resume.getInt("page")))
        // Index 0 is chapter number 5.
        vm.addToHistory(history, 0, 10, 0, manga, true, false) // next save keeps the reading time
        waitFor("second save") { history.get(manga)!!.chapter == 5 }
        val next = history.get(manga)!!
        // lastIndex is a serialized array, and after the second save it holds "6" twice.
        assertEquals(listOf("6", "6"), ArrayHelper.deserializeArray(next.lastIndex).toList())
        assertEquals(row.duration, next.duration)
    }

    @Test
    fun favouritesWithCategoryCounts() {
        val vm = ReadViewModel()
        var counts: List<CategoryCount> = emptyList()
        vm.categoryTagsCounter.observeForever(Observer { counts = it })
        vm.addToFavorites(manga(1), 1); vm.addToFavorites(manga(2), 1); vm.addToFavorites(manga(3), 2)
        waitFor("three favourites") { counts.sumOf { it.count } == 3 }
        // The expected counts change only by the move, with no new row.
        vm.addToFavorites(manga(1), 2) // an existing favourite only changes category
        // After the move, category 1 holds M2 and category 2 holds M1 and M3. The tab counts and
        // the provider list for 2 must both show this.
        waitFor("moved") { TopicFavouriteFragment.getTabWithCount(app, counts, true).map { it.second } == listOf(3, 1, 2, 0) }
        assertEquals(listOf("M1", "M3"), FavouritesProvider.getInstance(app).getList(0, 0, 2).map { it.name }.sorted())
        vm.removeFromFavorites(MangaSummary(manga(2)))
        waitFor("removed") { counts.sumOf { it.count } == 2 }
    }

    @Test
    fun deleteSearchHistoryEntry() {
        val vm = SearchViewModel()
        vm.dao.upsert(SearchHistoryEntity("ون بيس", null)); vm.dao.upsert(SearchHistoryEntity("ناروتو", null))
        // Only "ون بيس" starts with the prefix, so single() also checks the prefix match.
        val first = vm.dao.getItemsByPrefix("ون").single()
        vm.delete(first._id)
        waitFor("entry deleted") { vm.dao.count() == 1 }
        // A null prefix lists every remaining entry.
        assertEquals(listOf("ناروتو"), vm.dao.getItemsByPrefix(null).map { it.query })
    }

    @Test
    fun oldDatabaseOpensThroughTheMigrations() {
        // Closes and forgets the database instance the app opened at boot, so the next access
        // reopens the file written below.
        AppDatabase.INSTANCE?.close(); AppDatabase.INSTANCE = null
        app.deleteDatabase("localmanga")
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("localmanga").apply { parentFile!!.mkdirs() }, null).use {
            it.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY, name TEXT, subtitle TEXT, genres TEXT, preview TEXT, provider TEXT, path TEXT, last INTEGER, chapter INTEGER, page INTEGER, size INTEGER, chapterTitle TEXT, maxPage INTEGER, rating INTEGER)")
            it.execSQL("INSERT INTO history VALUES (3, 'قديم', '', 'أكشن', '', 'p', '/m/3', 1000, 2, 7, 20, NULL, 40, 4)")
            it.execSQL("CREATE TABLE favourites (id INTEGER PRIMARY KEY, name TEXT, subtitle TEXT, summary TEXT, provider TEXT, preview TEXT, path TEXT, timestamp INTEGER, category INTEGER)")
            it.execSQL("INSERT INTO favourites VALUES (3, 'قديم', '', '', 'p', '', '/m/3', 1000, 2)")
            it.execSQL("CREATE TABLE manga (id INTEGER PRIMARY KEY, name TEXT, summary TEXT, dir TEXT, lastupdated INTEGER, source TEXT, provider TEXT, year INTEGER)")
            it.execSQL("INSERT INTO manga VALUES (4, 'محفوظ', '', '/s/4', 500, '/m/4', 'p', 2001)")
            // Setting the SQLite user_version to 21 makes Room run its migrations from 21 when the
            // file is next opened.
            it.version = 21
        }
        val row = history.dao.getById(3)!!
        // Old columns land in new fields: genres in summary, last in timestamp, and maxPage's 40
        // in percent.
        assertEquals(listOf<Any?>("قديم", "أكشن", 1000L, 2, 7, 40), listOf(row.name, row.summary, row.timestamp, row.chapter, row.page, row.percent))
        assertEquals(listOf(2), FavouritesProvider.getInstance(app).dao.getList().map { it.category })
        // The manga table's lastupdated of 500 becomes the timestamp.
        assertEquals(500L, AppDatabase.getInstance(app).mangaDao().getById(4)!!.timestamp)
        // the reader goes on from a migrated row, which has no reading time yet
        val manga = MangaSummary(manga(3)).apply { chapters.add(MangaChapter().apply { number = 2 }) }
        // Chapter index 0 is the only chapter, number 2. The duration is set one second back.
        ReadViewModel().apply { mangaIdLiveData.value = 3L; duration = System.currentTimeMillis() - 1000 }
            .addToHistory(history, 0, 20, 8, manga, false, true)
        // A migrated row can have a null duration, so null counts as 0 until the save adds the
        // reading time.
        waitFor("reading time added") { (history.dao.getById(3)!!.duration ?: 0) >= 1000 }
    }
}

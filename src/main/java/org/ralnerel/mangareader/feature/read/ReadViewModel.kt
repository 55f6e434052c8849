/*
 * Backs the manga reading screen: a manga id posted to mangaIdLiveData drives live lookups of that
 * manga's history and favourite rows through switchMap. Favourite, history, progress and
 * webtoon-flag writes run on background coroutines. The history write reads the current id and the
 * stored history row, so the id must be posted before addToHistory is called, or the write
 * silently does nothing. The companion helper decides webtoon mode from a preference and from
 * markers in the manga's genres and headline text.
 */
package org.ralnerel.mangareader.feature.read

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap
import androidx.preference.PreferenceManager
import java.util.Arrays
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.ralnerel.mangareader.core.db.AppDatabase
import org.ralnerel.mangareader.core.db.entity.FavouriteInfo
import org.ralnerel.mangareader.core.db.entity.HistoryInfo
import org.koin.java.KoinJavaComponent
import org.ralnerel.mangareader.feature.manga.domain.MangaInfo
import org.ralnerel.mangareader.items.MangaSummary
import org.ralnerel.mangareader.providers.HistoryProvider
import org.ralnerel.mangareader.utils.ArrayHelper

class ReadViewModel : ViewModel() {
    /**
     * Both DAOs come lazily from Koin, but categoryTagsCounter below uses favoritesDao during
     * construction, so the database is resolved when the ViewModel is created.
     */
    private val historyDao by lazy { KoinJavaComponent.get<AppDatabase>(AppDatabase::class.java).historyDao() }
    private val favoritesDao by lazy { KoinJavaComponent.get<AppDatabase>(AppDatabase::class.java).favouritesDao() }

    val _mangaIdLiveData = MutableLiveData<Long>()
    val mangaIdLiveData: MutableLiveData<Long> = _mangaIdLiveData
    /**
     * Each new id replaces the observed query; a null id posted here throws from checkNotNull.
     */
    val historyEntity: LiveData<HistoryInfo?> = mangaIdLiveData.switchMap { id -> checkNotNull(id)
        historyDao.getByIdLive(id) }
    val favoritesEntity: LiveData<FavouriteInfo?> = mangaIdLiveData.switchMap { id -> favoritesDao.getByIdLive(id.toInt()) }

    val categoryTagsCounter = favoritesDao.getCategoryCounts()

    /**
     * Start timestamp in epoch milliseconds, set by the caller; addToHistory measures reading time
     * against it when saveDuration is true.
     */
    var duration: Long = 0
    /**
     * Holds only the latest history write so the next call can cancel it.
     */
    private var job: Job? = null

    fun addToFavorites(mangaInfo: MangaInfo, category: Int){
        Log.i("ReadVM", "addFavorites at category [" +category+"]")
        CoroutineScope(Dispatchers.Default).launch {
            // Existing favourites only get their category changed; new ones store the current time
            // and the rating truncated to Int.
            val isExist = favoritesDao.has(mangaInfo.id)
            if (isExist) {
              favoritesDao.updateCategory(mangaInfo.id, category)
            } else {
          val favourite = FavouriteInfo(
                   mangaInfo.id,
                    mangaInfo.name,
                  mangaInfo.subtitle,
                  mangaInfo.genres,
                  mangaInfo.provider,
                  mangaInfo.preview,
                   mangaInfo.path,
                    Date().time,
                    mangaInfo.percent,
                0 ,
                    mangaInfo.rating.toInt(),
                 category
          )
                favoritesDao.upsert(favourite)

            }
        }
    }
    fun addToHistory(provider: HistoryProvider, chapterPos: Int, pageCount: Int, currentPosition: Int, mangaSummary: MangaSummary, addChapterIndex: Boolean, saveDuration: Boolean) {
    // cancel a still running history update first
    job?.cancel()
    val totalChapters = mangaSummary.chapters.size.toFloat()
    val chap = (chapterPos + 1).toFloat()
    // History keeps the chapter's number, as the preview and QuickReadTask look it up.
    val chapterNumber = mangaSummary.chapters[chapterPos].number
    val pageNumber = (currentPosition + 1).toFloat()
    // A zero page count is treated as one page, so the division below never divides by zero.
    val pageTotal = if (pageCount == 0) (pageCount+1).toFloat() else pageCount.toFloat()
    val chapterPart = 1f / totalChapters
        // Example: 10 chapters, chapterPos 2, currentPosition 4, pageCount 20 gives chapterPart
        // 0.1 and 0.1 * (5 / 20) + 2 * 0.1 = 0.225, so percent is 23.
        val percent = Math.round((chapterPart * (pageNumber / pageTotal) + (chap - 1f) * chapterPart) * 100f)
    // The percent is set on the summary synchronously, before the background write starts.
    mangaSummary.percent = percent
        job = CoroutineScope(Dispatchers.Default).launch  {
          val mangaId = _mangaIdLiveData.value ?: return@launch
      // The observed row is used when loaded; otherwise the row is queried directly.
      val history: HistoryInfo? = historyEntity.value  ?: historyDao.getById(mangaId)

      var dur = 0L
    // Example: duration 1000, now 61000, stored 5000 gives dur 65000; a negative elapsed time adds
    // nothing. Without saveDuration the stored duration is kept, or 0 when there is no row.
    if (saveDuration) {
      val elapsed = System.currentTimeMillis() - duration
      if (elapsed >= 0L) dur = elapsed
      if (history != null) dur += history.duration ?: 0L
    } else if (history != null) {
      history.duration?.let { dur = it }
    }
      var str: String? = null
    // When addChapterIndex is false, str stays null and that null is passed to upsert.
    if (addChapterIndex) {
      str = if (history == null) {
      ArrayHelper.serializeArray(arrayOf(chapterNumber.toString()))
    } else {
      // This uses the chapter already stored in history, not chapterNumber. With a stored list of
      // 6 entries, appending makes 7 and the oldest is dropped, keeping 6.
      val chapter = history.chapter
      var serialized = ArrayHelper.serializeArray(arrayOf(chapter.toString()))
      var currList: Array<String>? = null
      if (history.lastIndex != null) {
        currList = ArrayHelper.deserializeArray(history.lastIndex)
      }
          if (currList != null) {
            // append the chapter and keep at most the last 6 entries
            val extended = Arrays.copyOf(currList, currList.size + 1)
            extended[currList.size] = chapter.toString()
            currList = if (extended.size > 6)
                Arrays.copyOfRange(extended, 1, extended.size)
            else extended
          }
      // With no stored lastIndex, the result holds only the stored chapter.
      if (currList != null) {
        serialized = ArrayHelper.serializeArray(currList)
      }
      serialized
     }
    }
      // The row gets the current chapter's number and page, the trimmed chapter list, the percent
      // and the accumulated duration.
      provider.dao.upsert(mangaSummary, chapterNumber, currentPosition, str, percent, dur)
  }
}
    /**
     * Removes the favourite by the summary's id without waiting for the result.
     */
    fun removeFromFavorites(mManga: MangaSummary){
        CoroutineScope(Dispatchers.Default).launch {
            favoritesDao.delete(mManga.id)
        }
    }
    fun updateIsWeb( id: Long,  value: Boolean) {
      CoroutineScope(Dispatchers.Default).launch {
        historyDao.updateIsWeb(id, value)
      }
    }
    companion object {
        @JvmStatic
        fun checkIsWeb(context: Context, mangaSummary: MangaSummary): Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // user option forces webtoon mode
            return if (prefs.getBoolean("keep_webtoon", false))
                true
            else if (mangaSummary.genres != null) (
                            mangaSummary.genres.contains("ويب") ||
                            mangaSummary.genres.contains("مانهوا") ||
                            mangaSummary.headlineTitle3.contains("Manhwa") ||
                            mangaSummary.headlineTitle3.contains("Manhua") ||
                            mangaSummary.headlineDesc2.contains("مانهوا") ||
                            mangaSummary.headlineDesc2.contains("مانها") ||
                            mangaSummary.headlineDesc3.contains("مانهوا كورية") ||
                            mangaSummary.headlineDesc3.contains("مانها")         )
            else false
        } }
    }

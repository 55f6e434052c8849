/*
 * Room DAO over the history table: its queries read rows newest-first, by name or by text and
 * provider match, and its UPDATE statements change single columns or the full reading position.
 * The default upsert method combines them. It first runs one of the two positional updateFields
 * overloads, chosen by whether a chapter title is given. It inserts a complete HistoryInfo through
 * the annotated upsert only when that UPDATE changed no row.
 */
package org.ralnerel.mangareader.core.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Upsert
import java.util.Date
import org.ralnerel.mangareader.core.db.entity.HistoryInfo
import org.ralnerel.mangareader.feature.manga.domain.MangaInfo

@Dao
interface HistoryDao {
    /**
     * Newest first; in SQLite a negative count removes the limit.
     */
    @Query("SELECT * FROM history ORDER BY timestamp DESC LIMIT :count")
    fun getLast(count: Int): ArrayList<HistoryInfo>

    /**
     * Null when the table is empty.
     */
    @Query("SELECT * FROM history ORDER BY timestamp DESC LIMIT 1")
    fun getLast(): HistoryInfo?

    @Query("SELECT * FROM history WHERE id = :id")
    fun getById(id: Long): HistoryInfo?
    @Query("SELECT * FROM history WHERE id = :id")
    fun getByIdLive(id: Long): LiveData<HistoryInfo?>

    /**
     * A null provider compares as NULL in SQL, so it matches no row.
     */
    @Query("SELECT * FROM history WHERE  provider = :provider")
    fun findWhere(provider: String?): ArrayList<HistoryInfo>

    /**
     * Rows whose path or preview contains search, or whose provider equals provider.
     */
    @Query("SELECT * FROM history WHERE path LIKE '%' || :search || '%' OR provider = :provider OR preview LIKE '%' || :search || '%'")
    fun findBy(search: String?, provider: String): ArrayList<HistoryInfo>

    /**
     * A null text makes both patterns NULL, so no row matches; % or _ inside text act as
     * wildcards.
     */
    @Query("SELECT * FROM history WHERE name LIKE '%' || :text || '%' OR subtitle LIKE '%' || :text || '%' ORDER BY timestamp DESC")
    fun search(text: String?): ArrayList<HistoryInfo>

    /**
     * The genres of every row (the summary column) as stored; they are not split into single
     * genres.
     */
    @Query("SELECT summary FROM history")
    fun getGenres(): ArrayList<String?>

    /**
     * Only rows with a stored duration.
     */
    @Query("SELECT * FROM history WHERE duration IS NOT NULL ORDER BY timestamp DESC")
    fun getHasDuration(): ArrayList<HistoryInfo>

    /**
     * NOCASE folds only ASCII letters.
     */
    @Query("SELECT * FROM history ORDER BY name COLLATE NOCASE")
    fun getListByName(): ArrayList<HistoryInfo>

    @Query("SELECT * FROM history ORDER BY timestamp DESC")
    fun getListByLasts(): ArrayList<HistoryInfo>

    /**
     * An id with no row changes nothing and raises no error.
     */
    @Query("UPDATE history SET preview = :thumbnail WHERE id = :id")
    fun updateThumbnail(id: Int, thumbnail: String?)

    @Query("UPDATE history SET name = :name, subtitle = :subtitle WHERE id = :id")
    fun updateFields(id: Int, name: String?, subtitle: String?)

    /**
     * chapterTitle is written to last_index and volume to percent, in both overloads.
     */
    @Query("UPDATE history SET timestamp = :last, chapter = :chapter, page = :page, last_index = :chapterTitle, percent = :volume, duration = :duration, rating = :rating, path = :path, provider = :provider, preview = :preview WHERE id = :id")
    fun updateFields(id: Int, chapterTitle: String?, duration: Long, last: Long, chapter: Int, page: Int, volume:Int, rating: Float, path: String?, provider: String?, preview: String?): Int

    /**
     * Unlike the other overload, this leaves last_index as stored, and it returns the number of
     * rows changed.
     */
    @Query("UPDATE history SET timestamp = :last, chapter = :chapter, page = :page, percent = :volume, duration = :duration, rating = :rating, path = :path, provider = :provider, preview = :preview WHERE id = :id")
    fun updateFields(id: Int, chapter: Int, page: Int, volume:Int, last: Long, duration: Long, rating: Float, path: String?, provider: String?, preview: String?): Int

    // Updates the existing row; inserts a new one when no row was updated
    fun upsert(mangaInfo: MangaInfo, chapter: Int, page: Int, chapterTitle: String?, volume:Int, duration: Long){
        // Stays false unless one of the UPDATEs below reports a changed row.
        var upd = false
        // A null or empty title takes the overload that skips last_index, so an earlier stored
        // chapter title is kept instead of being cleared.
        if(chapterTitle.isNullOrEmpty()) {
            updateFields(
                mangaInfo.id, chapter, page, volume, Date().time, duration, mangaInfo.rating,
                mangaInfo.path, mangaInfo.provider, mangaInfo.preview?:""
            ).also {
                // A zero count means no row has mangaInfo.id yet.
                if (it > 0) upd = true
            }
        }else {
            updateFields(
                mangaInfo.id, chapterTitle, duration, Date().time, chapter, page,
                volume, mangaInfo.rating, mangaInfo.path, mangaInfo.provider, mangaInfo.preview?:""
            ).also {
                if (it > 0) upd = true
            }
        }
        // Runs only for an id not yet in the table, so an existing row's name, subtitle and genres
        // are not rewritten here.
        if(!upd) {
            // The new row gets the current time and the given position; the rating is truncated by
            // toInt, e.g. 4.7 becomes 4.
            upsert(HistoryInfo(
                mangaInfo.id.toLong(), mangaInfo.name, mangaInfo.subtitle, mangaInfo.genres,
                mangaInfo.preview?:"",mangaInfo.provider, mangaInfo.path, Date().time, chapter, page, 0,
                chapterTitle, volume, duration, mangaInfo.rating.toInt(), false
            ))
        }
    }

    @Query("UPDATE history SET isweb = :isWeb WHERE id = :id")
    fun updateIsWeb(id: Long, isWeb: Boolean)

    /**
     * A row whose primary key already exists is replaced by the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(all: ArrayList<HistoryInfo>)

    /**
     * Inserts the row, or updates the existing row with the same primary key.
     */
    @Upsert
    fun upsert(info: HistoryInfo)

    /**
     * Ids without a row are ignored; an empty array deletes nothing.
     */
    @Query("DELETE FROM history WHERE id in (:ids)")
    fun delete(ids: LongArray)

    /**
     * Removes every row but keeps the table.
     */
    @Query("DELETE FROM history")
    fun deleteTable()
}

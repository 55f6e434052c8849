/*
 * Room builds SQL for the chapters table from these declarations. Reads select one manga's rows by
 * mangaid, sorted by chapter number. Writes address single rows by id, or batches of ids passed as
 * a LongArray.
 */
package org.ralnerel.mangareader.core.db.dao.save

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Upsert
import org.ralnerel.mangareader.core.db.entity.ChaptersEntity

@Dao
interface ChaptersDao {
    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun insert(item: ChaptersEntity)

    /**
     * Returns the chapter numbers of one manga in ascending order rather than a count. A NULL
     * number stays in the list as a null entry.
     */
    @Query("SELECT number FROM chapters WHERE mangaid=:mangaid ORDER BY number")
    fun getMangaIdCount(mangaid: Long): ArrayList<Int?>

    @Query("SELECT * FROM chapters WHERE mangaid=:mangaid ORDER BY number")
    fun getByMangaId(mangaid: Long): ArrayList<ChaptersEntity>

    /**
     * Both id and mangaId must match, so a chapter stored under another manga is left untouched.
     * The Int is the number of rows changed, 0 when none match.
     */
    @Query("\n        UPDATE chapters SET\n        name=:name,\n        number=:number\n        WHERE id=:id AND mangaid=:mangaId \n    ")
    fun update(id: Long, mangaId: Long, name: String?, number: Int): Int

    @Upsert
    fun upsert(chapter: ChaptersEntity)

    @Query("DELETE FROM chapters WHERE mangaid IN (:mangaId)")
    fun deleteMangaId(mangaId: LongArray)

    @Query("DELETE FROM chapters WHERE id IN(:ids)")
    fun deleteAllByIds(ids: LongArray)

    @Query("DELETE FROM chapters WHERE id=:id")
    fun deleteById(id: Long)

    @Query("SELECT count(*) FROM chapters WHERE mangaid=:mangaid")
    fun count(mangaid: Long): Int
}

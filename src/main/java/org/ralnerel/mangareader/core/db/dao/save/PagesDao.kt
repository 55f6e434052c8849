/*
 * Room builds SQL for the pages table from these declarations. Reads and most deletes address a
 * page set by chapter id together with manga id, and reads sort by page number.
 */
package org.ralnerel.mangareader.core.db.dao.save

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import org.ralnerel.mangareader.core.db.entity.PagesEntity

@Dao
interface PagesDao {
    @Upsert
    fun upsert(page: PagesEntity): Long

    @Query("SELECT * FROM pages WHERE chapterid=:chapterid AND mangaid=:mangaid ORDER BY number")
    fun getByChapterIdAndMangaId(
        chapterid: Int,
        mangaid: Long
    ): ArrayList<PagesEntity>

    @Query("DELETE FROM pages WHERE mangaid=:mangaid")
    fun deleteMangaId(mangaid: Long)

    @Query("DELETE FROM pages WHERE mangaid IN (:mangaIds)")
    fun deleteMangaIds(mangaIds: LongArray)

    @Query("DELETE FROM pages WHERE chapterid=:chapterId AND mangaid=:mangaId")
    fun deleteChapterIdAndMangaId(chapterId: Long, mangaId: Long)

    @Query("DELETE FROM pages WHERE chapterid IN (:chapterIds) AND mangaid=:mangaId")
    fun deleteChapterIdAndMangaId(chapterIds: LongArray, mangaId: Long)

    /**
     * Filters on chapterid alone, so pages with this chapter id under different mangas are counted
     * together.
     */
    @Query("SELECT count(*) FROM pages WHERE chapterid=:chapterId")
    fun count(chapterId: Int): Int
}

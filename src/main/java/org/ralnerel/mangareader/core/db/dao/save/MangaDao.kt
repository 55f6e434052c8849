/*
 * Room builds SQL for the mangas table from these declarations. Rows are found by id, by sets of
 * ids, or by matching text. Listings come sorted by name without regard to case, or newest
 * timestamp first. Writes insert, upsert, update or delete rows keyed by id.
 */
package org.ralnerel.mangareader.core.db.dao.save

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Upsert
import org.ralnerel.mangareader.core.db.entity.MangaEntity

@Dao
interface MangaDao {
    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun insert(item: MangaEntity)

    /**
     * Returns null both when no manga has this id and when its dir column is NULL.
     */
    @Query("SELECT dir FROM mangas WHERE id=:id")
    fun getDir(id: Long): String?

    @Query("SELECT source FROM mangas WHERE id=:mangaId")
    fun getSource(mangaId: Long): String?

    @Query("UPDATE mangas SET dir=:dir WHERE id=:id")
    fun updateDir(id: Long, dir: String?)

    /**
     * Rows come back in SQLite's scan order, not in the order of mangaIds. An id with no row
     * contributes nothing to the list.
     */
    @Query("SELECT dir FROM mangas WHERE id IN (:mangaIds)")
    fun getDirs(mangaIds: LongArray): List<String?>

    /**
     * NOCASE folds only ASCII letters, so "apple" sorts next to "Apple" and ahead of "banana".
     */
    @Query("SELECT * FROM mangas ORDER BY name COLLATE NOCASE")
    fun getListByName(): List<MangaEntity>

    @Query("SELECT * FROM mangas ORDER BY timestamp DESC")
    fun getListByLast(): List<MangaEntity>

    @Upsert
    fun upsert(manga: MangaEntity)

    @Query("DELETE FROM mangas WHERE id IN (:ids)")
    fun deleteByIds(ids: LongArray)

    @Query("SELECT id FROM mangas")
    fun getAllIds(): LongArray

    /**
     * A null provider binds provider = NULL, which is never true in SQL, so the list is empty.
     */
    @Query("SELECT * FROM mangas WHERE provider = :provider")
    fun getProvider(provider: String?): List<MangaEntity>

    /**
     * source goes through LIKE, while provider is compared exactly. The caller supplies any %
     * wildcards in source.
     */
    @Query("SELECT * FROM mangas WHERE source LIKE :source OR provider = :provider")
    fun getBySourceOrProvider(
        source: String?,
        provider: String?
    ): List<MangaEntity>

    @Query(
        """UPDATE mangas SET
        id=:id,
        name=:name,
        description=:description,
        dir=:dir,
        timestamp=:timestamp
        WHERE id=:id""")
    /**
     * timestamp is overwritten. The result is the number of rows changed, 0 when no manga has
     * this id.
     */
    fun update(
        id: Int,
        name: String?,
        description: String?,
        dir: String?,
        timestamp: Long
    ): Int

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM mangas WHERE id=:id")
    fun getById(id: Int): MangaEntity?

    @Query("SELECT EXISTS(SELECT 1 FROM mangas WHERE id=:id)")
    fun has(id: Int): Boolean

    @Query("SELECT * FROM mangas WHERE id IN (:ids)")
    fun getAllByIds(ids: LongArray): List<MangaEntity>

    @Query("SELECT * FROM mangas WHERE name LIKE :query OR subtitle LIKE :query ORDER BY timestamp DESC")
    /**
     * The caller supplies any % wildcards in query; newest first.
     */
    fun getByQueryByTimeStamp(query: String?): List<MangaEntity>
}

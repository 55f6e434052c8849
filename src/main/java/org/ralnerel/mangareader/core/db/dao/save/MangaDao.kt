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

    @Query("SELECT dir FROM manga WHERE id=:id")
    fun getDir(id: Long): String

    @Query("SELECT source FROM manga WHERE id=:mangaId")
    fun getSource(mangaId: Long): String?

    @Query("UPDATE manga SET dir=:dir WHERE id=:id")
    fun updateDir(id: Long, dir: String?)

    /**
     * Row order is not tied to the order of mangaIds, and ids with no row add nothing, so the list
     * can be shorter than the input.
     */
    @Query("SELECT dir FROM manga WHERE id IN (:mangaIds)")
    fun getDirs(mangaIds: LongArray): ArrayList<String?>

    @Query("SELECT * FROM manga ORDER BY name ASC")
    fun getListByName(): ArrayList<MangaEntity>?

    @Query("SELECT * FROM manga ORDER BY lastupdated DESC")
    fun getListByLast(): ArrayList<MangaEntity>?

    @Upsert
    fun upsert(manga: MangaEntity)

    @Query("DELETE FROM manga WHERE id IN (:ids)")
    fun deleteByIds(ids: LongArray)

    @Query("SELECT id FROM manga")
    fun getAllIds(): LongArray?

    @Query("SELECT * FROM manga WHERE provider like :provider")
    fun getProvider(provider: String?): ArrayList<MangaEntity>

    /**
     * source is compared exactly, while provider goes through LIKE. The caller supplies any %
     * wildcards in provider.
     */
    @Query("SELECT * FROM manga WHERE source=:source OR provider like :provider")
    fun getBySourceOrProvider(
        source: String?,
        provider: String?
    ): ArrayList<MangaEntity>

    @Query(
        """UPDATE manga SET
        name=:name,
        source=:source,
        provider=:provider,
        lastupdated=:timeStamp
        WHERE id=:id""")
    /**
     * lastupdated is overwritten with timeStamp. The result is the number of rows changed, 0 when
     * no manga has this id.
     */
    fun update(
        id: Int,
        name: String?,
        source: String?,
        provider: String?,
        timeStamp: Long
    ): Int

    @Query("SELECT * FROM manga WHERE id=:id")
    fun getById(id: Int): MangaEntity

    /**
     * EXISTS yields 1 or 0, read as true or false.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM manga WHERE id=:id)")
    fun has(id: Int): Boolean

    @Query("SELECT * FROM manga WHERE id IN (:ids)")
    fun getAllByIds(ids: LongArray): ArrayList<MangaEntity>?

    @Query(
        "SELECT Distinct manga.* " +
                "FROM chapters " +
                "INNER JOIN manga " +
                "ON chapters.mangaid=manga.id " +
                "WHERE name LIKE :query " +
                "OR source LIKE :query " +
                "OR provider LIKE :query " +
                "OR chapters.mangaid=:query " +
                "OR chapters.id=:query " +
                "OR year LIKE :query " +
                "Order BY CASE WHEN (lastupdated) IS null THEN 1 ELSE 0 END, (lastupdated) DESC"
    )
    /**
     * Because of the inner join, only manga with at least one chapter row can match. DISTINCT
     * folds a manga's many chapters into one result. Null lastupdated sorts last and the rest come
     * newest first.
     */
    fun getByQueryByTimeStamp(query: String): ArrayList<MangaEntity>?
}

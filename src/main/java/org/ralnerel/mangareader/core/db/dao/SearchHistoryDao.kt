/*
 * Declares the search-history operations that Room implements in SearchHistoryDao_Impl: upsert,
 * delete by id or delete all, prefix lookup and row count.
 */
package org.ralnerel.mangareader.core.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import java.util.ArrayList
import org.ralnerel.mangareader.core.db.entity.SearchHistoryEntity

@Dao
interface SearchHistoryDao {
    @Upsert
    fun upsert(item: SearchHistoryEntity)

    @Query("DELETE FROM search_history WHERE _id=:id")
    fun delete(id: Long)

    @Query("DELETE FROM search_history")
    fun deleteTable()

    /**
     * A null query matches every row; otherwise the stored query must start with the given text.
     */
    @Query(
        "SELECT * FROM search_history WHERE " +
                "(:query IS NULL OR `query` LIKE :query || '%')"
    )
    fun getItemsByPrefix(query: String?): ArrayList<SearchHistoryEntity>

    @Query("SELECT COUNT(*) FROM search_history")
    fun count(): Int
}

package org.ralnerel.mangareader.core.db.dao

import java.util.ArrayList
import java.util.LinkedHashMap

import org.ralnerel.mangareader.core.db.entity.NewChaptersEntity

/**
 * get returns null for a manga with no row.
 */
interface NewChapterDao {
    operator fun get(id: Int): NewChaptersEntity?

    fun getChaptersMap(): LinkedHashMap<Int?, Int?>

    fun getLastUpdates(): ArrayList<NewChaptersEntity>

    fun upsert(entity: NewChaptersEntity)

    fun markAllAsViewed()
}

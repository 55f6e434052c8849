package org.ralnerel.mangareader.core.db.dao

import java.util.ArrayList
import java.util.LinkedHashMap

import org.ralnerel.mangareader.core.db.entity.NewChaptersEntity

/**
 * get, chaptersMap and lastUpdates are all nullable, so callers must handle null results.
 */
interface NewChapterDao {
    operator fun get(id: Int): NewChaptersEntity?

    val chaptersMap: LinkedHashMap<Long?, Int?>?

    val lastUpdates: ArrayList<Any?>?

    fun upsert(currentIndex: NewChaptersEntity?)

    fun markAllAsViewed()
}

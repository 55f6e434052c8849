/*
 * Declares bookmark data access: a live list of all bookmarks, blocking lists by manga and
 * chapter, an upsert, and three kinds of delete that each return an Int.
 */
package org.ralnerel.mangareader.core.db.dao

import androidx.lifecycle.LiveData
import org.ralnerel.mangareader.core.db.entity.Bookmark

interface BookmarkDao {

    fun getAll(): LiveData<ArrayList<Bookmark>>

    fun getAll(mangaId:Int): ArrayList<Bookmark>

    fun getAll(mangaId:Int,chapter:Int): ArrayList<Bookmark>

    fun upsert(bookmark: Bookmark)

    fun deleteById(id:Int):Int

    fun deleteBy(mangaId:Int,chapter:Int,page:Int):Int

    fun deleteByMangaId(mangaIds:LongArray):Int

}

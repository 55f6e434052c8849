/*
 * Declares data access for favourite entries. It covers blocking lists filtered by category,
 * keyword or provider, live category counts and single-entry lookup, and an upsert that returns a
 * Long. It also covers bulk insert and delete, moving entries between categories, and updates to
 * last-update times, category and thumbnail. Only the signatures are declared here.
 */
package org.ralnerel.mangareader.core.db.dao

import androidx.lifecycle.LiveData
import org.ralnerel.mangareader.core.db.entity.CategoryCount
import org.ralnerel.mangareader.core.db.entity.FavouriteInfo

interface FavouritesDao {

    fun getList(): ArrayList<FavouriteInfo>

    fun getList(categoryId:Int): ArrayList<FavouriteInfo>

    fun getCategoryCounts(): LiveData<List<CategoryCount>>

    fun getByIdLive(id:Int): LiveData<FavouriteInfo?>

    fun upsert(favourite:FavouriteInfo):Long

    fun delete(id:Int):Int

    fun deleteBy(ids:LongArray)

    fun move(ids:LongArray,categoryId:Int)

    fun insertAll(list:ArrayList<FavouriteInfo>)

    fun getListOldUpdate(limit:Int):ArrayList<FavouriteInfo>

    fun getGenres(): ArrayList<String?>

    fun findWhere(providerName:String?): ArrayList<FavouriteInfo>

    fun findWhere(keyword:String?,providerName:String?): ArrayList<FavouriteInfo>

    fun has(id:Int): Boolean

    fun moveFromCategory(categoryId:Int)

    fun updateLastUpdate(ids:Array<String?>, updateTimestamp:Long) :Int

    fun updateCategory(id:Int,categoryId:Int)

    fun updateThumbnail(id: Int,thumbnail:String?)
}

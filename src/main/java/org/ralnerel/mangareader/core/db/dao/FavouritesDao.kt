package org.ralnerel.mangareader.core.db.dao

import androidx.room.RoomTrackingLiveData
import org.ralnerel.mangareader.core.db.entity.FavouriteInfo

interface FavouritesDao {

    fun getList(): ArrayList<FavouriteInfo>

    fun getList(categoryId:Int): ArrayList<FavouriteInfo>

    fun getCategoryCounts():RoomTrackingLiveData<*>

    fun getByIdLive(id:Int):RoomTrackingLiveData<*>

    fun upsert(favourite:FavouriteInfo):Long

    fun delete(id:Int):Int

    fun deleteBy(ids:LongArray)

    fun move(ids:LongArray,categoryId:Int)

    fun insertAll(list:ArrayList<FavouriteInfo>)

    fun getListOldUpdate(cutoff:Int):ArrayList<FavouriteInfo>

    fun getGenres(): ArrayList<String>

    fun findWhere(filter:String): ArrayList<FavouriteInfo>

    fun findWhere(filter:String,orderBy:String): ArrayList<FavouriteInfo>

    fun has(id:Int): Boolean

    fun moveFromCategory(categoryId:Int)

    fun updateLastUpdate(except:Array<String>, now:Long) :Int

    fun updateCategory(id:Int,categoryId:Int)

    fun updateThumbnail(id: Int,thumbnail:String)
}

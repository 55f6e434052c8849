/*
 * Converts history and favourites rows to JSON arrays and back, one object per row, in list order.
 * The writers use putOpt, which skips a null key or value. The readers use private helpers that
 * turn an absent key or a JSON null into Kotlin null, so a column left out on export comes back as
 * null. The readers use the same key names as the writers, including "last_index" and "isweb".
 */
package org.ralnerel.mangareader.core.util

import org.json.JSONArray
import org.json.JSONObject

import org.ralnerel.mangareader.core.db.entity.FavouriteInfo
import org.ralnerel.mangareader.core.db.entity.HistoryInfo

/**
 * History and favourites rows as the JSON of a backup (history.json, favourites.json): one object
 * per row, keyed by column name, a NULL column left out.
 */
object DatabaseUtils {

    @JvmStatic
    fun convertHistoryListToJsonArray(list: ArrayList<HistoryInfo>): JSONArray {
        val array = JSONArray()
        for (item in list) {
            array.put(JSONObject().apply {
                // For example, a row with a null subtitle produces an object with no "subtitle"
                // key at all, not a JSON null.
                putOpt("id", item.id)
                putOpt("name", item.name)
                putOpt("subtitle", item.subtitle)
                putOpt("preview", item.preview)
                putOpt("summary", item.summary)
                putOpt("provider", item.provider)
                putOpt("path", item.path)
                putOpt("timestamp", item.timestamp)
                putOpt("chapter", item.chapter)
                putOpt("page", item.page)
                putOpt("size", item.size)
                putOpt("last_index", item.lastIndex)
                putOpt("percent", item.percent)
                putOpt("duration", item.duration)
                putOpt("rating", item.rating)
                putOpt("isweb", item.isWeb)
            })
        }
        return array
    }

    @JvmStatic
    fun convertFavoritesListToJson(list: ArrayList<FavouriteInfo>): JSONArray {
        val array = JSONArray()
        for (item in list) {
            array.put(JSONObject().apply {
                putOpt("id", item.id)
                putOpt("name", item.name)
                putOpt("subtitle", item.subtitle)
                putOpt("summary", item.summary)
                putOpt("provider", item.provider)
                putOpt("preview", item.preview)
                putOpt("path", item.path)
                putOpt("timestamp", item.timestamp)
                putOpt("percent", item.percent)
                putOpt("last_update", item.last_update)
                putOpt("rating", item.rating)
                putOpt("category", item.category)
            })
        }
        return array
    }

    /** The rows of a backup's history.json. */
    @JvmStatic
    fun convertJsonToHistoryList(array: JSONArray): ArrayList<HistoryInfo> {
        // Sized to the array length; rows are read by index, so the output order matches the
        // array.
        val list = ArrayList<HistoryInfo>(array.length())
        for (i in 0 until array.length()) {
            // getJSONObject throws JSONException for an element that is not an object, which
            // aborts the whole conversion.
            val o = array.getJSONObject(i)
            // Arguments are positional, so their order follows HistoryInfo's constructor, not the
            // key order of the writer above. isweb maps an absent or null value to null rather
            // than false.
            list.add(HistoryInfo(o.long("id"), o.string("name"), o.string("subtitle"), o.string("summary"),
                o.string("preview"), o.string("provider"), o.string("path"), o.long("timestamp"),
                o.int("chapter"), o.int("page"), o.int("size"), o.string("last_index"), o.int("percent"),
                o.long("duration"), o.int("rating"), if (o.isNull("isweb")) null else o.getBoolean("isweb")))
        }
        return list
    }

    /** The rows of a backup's favourites.json. */
    @JvmStatic
    fun convertJsonToFavoritesList(array: JSONArray): ArrayList<FavouriteInfo> {
        val list = ArrayList<FavouriteInfo>(array.length())
        for (i in 0 until array.length()) {
            val o = array.getJSONObject(i)
            // Positional like the history reader. Here id, last_update and category go through
            // int(), while history's id goes through long().
            list.add(FavouriteInfo(o.int("id"), o.string("name"), o.string("subtitle"), o.string("summary"),
                o.string("provider"), o.string("preview"), o.string("path"), o.long("timestamp"),
                o.int("percent"), o.int("last_update"), o.int("rating"), o.int("category")))
        }
        return list
    }

    /**
     * isNull is true for an absent key as well as for a JSON null, whereas getString alone would
     * throw on an absent key.
     */
    private fun JSONObject.string(key: String): String? = if (isNull(key)) null else getString(key)

    /**
     * getLong and getInt also accept numeric strings; a non-numeric value throws JSONException.
     */
    private fun JSONObject.long(key: String): Long? = if (isNull(key)) null else getLong(key)

    private fun JSONObject.int(key: String): Int? = if (isNull(key)) null else getInt(key)
}

/*
 * Describes a source by name, base URL and Ext value, carries its ManualParameter options, and
 * finds its cover image, stored as the id plus ".png" in the directory from getFavDir. Both the
 * instance getCover and the static getCoverSource return null when that file does not exist.
 */
package org.ralnerel.mangareader.sources.model

import android.content.Context
import java.io.File
import org.ralnerel.mangareader.sources.manual.helper.getFavDir

data class ManualSource(
    val name: String,
    val baseUrl: String,
    val sExt: Ext,
    var previewDomain: String?,
    val fromRepo : Boolean,
    val repoId : String?,//id from repo sources
    val parameters:ManualParameter
){
    /**
     * A repo id takes precedence; otherwise the id is the hash of baseUrl joined with the
     * constant's name, so one URL under two Ext values gives two ids, and the text may start with
     * a minus sign.
     */
    val id : String get() = repoId ?: (baseUrl+sExt).hashCode().toString()
    fun getCover(context: Context): String? = File(getFavDir(context),id+".png").let { if (it.exists()) it else null }?.absolutePath

    companion object{
        @JvmStatic
        fun getCoverSource(context: Context,id:String?) : File?{
            return if (id==null) null else File(getFavDir(context),id+".png").let { if (it.exists()) it else null }
        }
    }
}

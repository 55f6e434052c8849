/*
 * Wraps a private SharedPreferences file and offers getDomain, which drops an http or https scheme
 * and keeps the text up to the first slash.
 */
package org.ralnerel.mangareader.utils

import android.content.Context
import android.content.SharedPreferences

class HeaderUtils(context:Context) {
    val sharedPreferences: SharedPreferences = context.getSharedPreferences("provider_key_shared",Context.MODE_PRIVATE)
    companion object{
        var instance : HeaderUtils? = null

        fun getDomain(s:String) = if (s.contains("https://")) s.replace("https://","").substringBefore("/")
        else if (s.contains("http://")) s.replace("http://","").substringBefore("/")
        else s.substringBefore("/")
    }
}

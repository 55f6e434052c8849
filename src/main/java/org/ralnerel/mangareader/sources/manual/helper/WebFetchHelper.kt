/*
 * Downloads a page with the NetworkHelper client, parses it into a jsoup Document, and picks an
 * icon URL from it. setup yields the Document that fetchIcon and fetchFaviconHtml read. fetchIcon
 * prefers a valid link from the page, otherwise builds a gstatic favicon URL, and returns null
 * only after an exception.
 */
package org.ralnerel.mangareader.sources.manual.helper

import android.content.Context
import android.util.Log
import android.webkit.URLUtil
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.core.network.GET
import org.ralnerel.mangareader.core.network.NetworkUtils
import org.ralnerel.mangareader.core.network.cloudflarescrape.NetworkHelper
import org.jsoup.nodes.Document

class WebFetchHelper {

    /**
     * Runs on the IO dispatcher because execute() blocks until the response arrives.
     */
    suspend fun setup(context: Context, url: String): Document = withContext(Dispatchers.IO) {
        val client = NetworkHelper(context)
        val response = client.client.newCall(
            GET(url.fixUrl())
        ).execute()
        NetworkUtils.parseHtml(response)
    }

    suspend fun fetchIcon(context: Context, jdoc: Document, website: String): String? {

        try {
            val iconUrl = fetchFaviconHtml(jdoc)
            // Fall back to Google's favicon service when the page has no usable icon
            return (if (URLUtil.isValidUrl(iconUrl)) iconUrl else null)
                ?: "https://t3.gstatic.com/faviconV2?client=SOCIAL&type=FAVICON&fallback_opts=TYPE,SIZE,URL&url=" + website + "/&size=" + "128"
        } catch (exception: Exception) {
            exception.printStackTrace()
            // Toasts need the main thread, and the caller may be on another dispatcher.
            withContext(Dispatchers.Main) {
                Toast.makeText(context, R.string.unable_to_get_the_icon, Toast.LENGTH_LONG).show()
            }
        }
        return null
    }


    fun fetchFaviconHtml(jdoc: Document): String? {
        val imageUrl: String?
        val icons = jdoc.select("link[rel=icon]:not(:not([sizes]))")
        val maskIcons = jdoc.select("link[rel=mask-icon]:not(:not([sizes]))").attr("href")
        Log.e("WebFetch", "fetchFaviconHtml(0): icons ${icons.attr("href")}")
        Log.e("WebFetch", "fetchFaviconHtml(0): maskIcons $maskIcons")
        // Only link tags with a sizes attribute match, and the last one wins: icons sized 16x16
        // then 192x192 give the 192x192 href. A mask-icon is used only when no icon matches.
        imageUrl = if (icons.isNotEmpty()) {
            (if (icons.isEmpty()) null else icons[icons.size - 1])?.attr("href")
        } else if (maskIcons.isNotEmpty()) {
            maskIcons
        } else {
            null
        }
        return imageUrl
    }


}

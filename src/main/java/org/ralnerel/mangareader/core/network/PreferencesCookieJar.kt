/*
 * Implements OkHttp's CookieJar on a private SharedPreferences file in which each host key holds
 * the string form of that host's cookies, parsed back against the request URL on each read. Both
 * overrides are synchronized on the jar, so a save's read, merge and write cannot interleave with
 * another save or a load.
 */
package org.ralnerel.mangareader.core.network

import android.content.Context
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * Cookies kept in the app's own preferences, one string set per host; used when the system
 * cookie store is not available.
 */
class PreferencesCookieJar(context: Context) : CookieJar {
    private val prefs = context.getSharedPreferences("cookies_store", Context.MODE_PRIVATE)

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        val host = url.host
        // A new cookie replaces a stored one with the same name and path. For example, a fresh
        // "sid" on "/" drops the stored "sid" on "/" but keeps a "sid" on "/a".
        val kept = load(host, url).filterNot { old -> cookies.any { it.name == old.name && it.path == old.path } }
        val now = System.currentTimeMillis()
        // Expired cookies are dropped before writing, including those a server sends with a past
        // expiry to delete them. Session cookies carry OkHttp's far-future expiresAt, so they are
        // kept.
        val all = (kept + cookies).filter { it.expiresAt > now }
        prefs.edit().putStringSet(host, all.map { it.toString() }.toSet()).apply()
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val now = System.currentTimeMillis()
        // The host key may hold cookies for other paths or marked secure; matches() keeps only
        // those OkHttp would send to this URL.
        return load(url.host, url).filter { it.expiresAt > now && it.matches(url) }
    }

    /**
     * A stored string that Cookie.parse rejects for this URL yields null and is skipped rather
     * than failing the call.
     */
    private fun load(host: String, url: HttpUrl): List<Cookie> =
        prefs.getStringSet(host, emptySet()).orEmpty().mapNotNull { Cookie.parse(url, it) }
}

package org.ralnerel.mangareader.core.network

import android.content.Context
import okhttp3.CookieJar
import org.ralnerel.mangareader.core.network.kwats.AndroidCookieJar
import org.ralnerel.mangareader.core.network.kwats.PreferencesCookieJar

/**
 * The network parts the application hands out (OpenMangaApplication.appDependencies).
 */
class AppDependencies(private val context: Context) {
    private val cookieJar: CookieJar by lazy {
        try {
            AndroidCookieJar()
        } catch (e: Exception) {
            // No WebView on this device: keep the cookies in preferences
            PreferencesCookieJar(context)
        }
    }

    fun cookieJar(): CookieJar = cookieJar
}

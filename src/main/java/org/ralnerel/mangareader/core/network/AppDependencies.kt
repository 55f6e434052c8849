package org.ralnerel.mangareader.core.network

import android.content.Context
import okhttp3.CookieJar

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

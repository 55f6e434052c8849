/*
 * Supplies a User-Agent string read from an Android WebView, with a fixed browser string as the
 * fallback. One process-wide instance comes from get(). webViewUserAgent is computed once on the
 * main thread by obtainWebViewUserAgentImpl, which reuses the cached WebView or builds a new one
 * and holds it only weakly.
 */
package org.ralnerel.mangareader.core.network

import android.webkit.WebView
import java.lang.ref.WeakReference
import kotlin.coroutines.EmptyCoroutineContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

import org.ralnerel.mangareader.OpenMangaApplication

class DefaultAgent {

    companion object {

        @Volatile
        var instance: DefaultAgent? = null

        /**
         * The volatile field lets callers skip the lock once the instance exists, and the second
         * check inside the lock stops two threads from each creating one.
         */
        fun get(): DefaultAgent {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = DefaultAgent()
                    }
                }
            }
            return instance!!
        }
    }

    var webViewCached: WeakReference<WebView>? = null

    /**
     * WebView must be touched on the main thread, so a background caller is blocked in runBlocking
     * until the main dispatcher has read the agent; the result is then kept for later reads.
     */
    val webViewUserAgent by lazy {
        val workingMain = Dispatchers.Main.immediate
        // Already on the main thread: read the agent directly, otherwise block until the main thread has read it
        val value = if (!workingMain.isDispatchNeeded(EmptyCoroutineContext)) {
            obtainWebViewUserAgentImpl()
        } else runBlocking(workingMain) { obtainWebViewUserAgentImpl() }
        // A null lookup result, as when there is no application context, also gets the fixed
        // string.
        value ?: "Mozilla/5.0 (Android 14; Mobile; LG-M255; rv:123.0) Gecko/123.0 Firefox/123.0"
    }

    fun obtainWebViewUserAgentImpl() = runCatching {
        // With a null application context no WebView is made, and the lookup yields null.
        val webView = OpenMangaApplication.context?.let { webViewCached?.get() ?: run {
            WebView(OpenMangaApplication.context!!).apply {
                settings.apply {
                    javaScriptEnabled = true
                    domStorageEnabled = true
                    mediaPlaybackRequiresUserGesture = false
                    databaseEnabled = true
                }
            }.also {
                // Held weakly so the WebView can still be garbage collected; once the reference is
                // cleared, the next call builds a fresh one.
                webViewCached = WeakReference(it)
            }
        }}
        // Keep only characters allowed in a header value: tab and printable ASCII
        webView?.settings?.userAgentString?.filter { it == '\t' || it >= ' ' && it < '\u007f' }
    }.onFailure {
        it.printStackTrace()
    }.getOrDefault(
        "Mozilla/5.0 (Android 14; Mobile; LG-M255; rv:123.0) Gecko/123.0 Firefox/123.0" // for error return default
    )

}

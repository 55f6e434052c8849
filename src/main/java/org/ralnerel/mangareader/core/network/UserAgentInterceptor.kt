/*
 * Adds a User-Agent and a Referer to each request only where the caller set none, then proceeds.
 * The agent comes from DefaultAgent. The Referer is the https root of the URL's registrable
 * domain, or of the plain host when no such domain is found.
 */
package org.ralnerel.mangareader.core.network

import android.util.Log

import java.net.IDN

import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val requestWithUserAgent = originalRequest.newBuilder()
            .headers(originalRequest.headers.newBuilder().apply {
                if (get("User-Agent") == null) {
                    set("User-Agent", DefaultAgent.get().webViewUserAgent)
                }
                if (get("Referer") == null) {
                    val host = originalRequest.run {
                        val realHost = try {
                            // Returns null for hosts without a registrable domain, such as IP
                            // addresses, and throws if the public suffix list cannot be loaded;
                            // both cases fall back to url.host.
                            url.topPrivateDomain()
                        } catch (e: IllegalStateException) {
                            Log.e("Http", "Unable to load public suffixes", e)
                            null
                        }
                        realHost?.let { IDN.toASCII(it) } ?: url.host
                    }
                    "https://$host/".let {
                        // set rejects characters not allowed in a header value; the request then
                        // goes out without a Referer.
                        try {
                            set("Referer", it)
                        } catch (e: IllegalArgumentException) {
                            e.printStackTrace()
                        }
                    }
                }
            }.build())
            .build()
        return chain.proceed(requestWithUserAgent)
    }
}

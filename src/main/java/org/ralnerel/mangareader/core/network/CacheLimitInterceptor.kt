/*
 * Caps how long OkHttp may cache a response: after the network returns, a max-age over one hour is
 * replaced with a one-hour Cache-Control header, and all other responses pass through unchanged.
 */
package org.ralnerel.mangareader.core.network

import java.util.concurrent.TimeUnit

import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response

class CacheLimitInterceptor : Interceptor {

    val defaultMaxAge = TimeUnit.HOURS.toSeconds(1)
    /**
     * Built once as the header text "max-age=3600" and reused for every rewritten response.
     */
    val defaultCacheControl = CacheControl.Builder()
        .maxAge(defaultMaxAge.toInt(), TimeUnit.SECONDS)
        .build()
        .toString()

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        val cacheControl = CacheControl.parse(response.headers)
        // maxAgeSeconds is -1 when no max-age is given, so those responses are kept too;
        // max-age=86400 exceeds 3600 and is rewritten, while max-age=600 is kept.
        return if (cacheControl.noStore || cacheControl.maxAgeSeconds <= defaultMaxAge) {
            response // No-Store, or Max-Age is already at default limit
        } else response.newBuilder()
            .header("Cache-Control", defaultCacheControl) // reset the 'max-age' to a sane default
            .build()
    }
}

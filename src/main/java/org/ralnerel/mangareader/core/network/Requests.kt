/*
 * Holds shared request defaults and a GET builder that sets the URL, headers and cache policy,
 * using no extra headers and a ten-minute max-age by default.
 */
package org.ralnerel.mangareader.core.network

import java.util.concurrent.TimeUnit

import okhttp3.CacheControl
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.Request
import okhttp3.RequestBody

@JvmField
val DEFAULT_CACHE_CONTROL: CacheControl = CacheControl.Builder().maxAge(10, TimeUnit.MINUTES).build()

@JvmField
val DEFAULT_HEADERS = Headers.Builder().build()

private val DEFAULT_BODY: RequestBody = FormBody.Builder().build()


@JvmOverloads
fun GET(url: String, headers: Headers = DEFAULT_HEADERS, cache: CacheControl = DEFAULT_CACHE_CONTROL): Request {

    /*
        Sets the default cache settings to 10 minutes.
    */
    return Request.Builder().apply {
        url(url)
        headers(headers)
        // This sets the Cache-Control header after headers(), so it replaces any Cache-Control
        // passed in headers.
        cacheControl(cache)
    }.build()
}

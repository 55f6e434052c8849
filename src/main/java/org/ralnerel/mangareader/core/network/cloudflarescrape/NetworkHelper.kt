/*
 * Builds two OkHttp clients from one configuration. The first, client, has 30-second timeouts, the
 * application's cookie jar, a 10 MB disk cache and a user-agent interceptor. The second,
 * cloudflareClient, is derived from it through newBuilder and adds one interceptor that inspects
 * each response, so both share the same cookie jar object and cache.
 */
package org.ralnerel.mangareader.core.network.cloudflarescrape

import android.content.Context
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import org.ralnerel.mangareader.OpenMangaApplication
import org.ralnerel.mangareader.core.network.UserAgentInterceptor
import org.ralnerel.mangareader.core.network.CloudFlareProtectedException

/**
 * The clients the sources use. [cloudflareClient] turns a Cloudflare check page into
 * CloudFlareProtectedException; the cookies the user then gets from the site (ExceptionResolver)
 * sit in the shared cookie jar and go with the next request.
 */
class NetworkHelper(context: Context) {

    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .cookieJar(OpenMangaApplication.get().appDependencies.cookieJar())
        .cache(cache(context))
        .addInterceptor(UserAgentInterceptor())
        .build()

    val cloudflareClient: OkHttpClient = client.newBuilder()
        .addInterceptor(CloudflareInterceptor())
        .build()

    private class CloudflareInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val response = chain.proceed(chain.request())
            // Only a 403 or 503 from a server whose Server header contains "cloudflare" (case
            // ignored) is examined; every other response passes through untouched.
            if (response.code in CHALLENGE_CODES && response.header("Server")?.contains("cloudflare", true) == true) {
                // The cf-mitigated header is checked first. Failing that, up to 256 KB of the body
                // is peeked for a marker, which leaves the body unread for the caller when no
                // marker is found.
                val challenge = response.header("cf-mitigated") == "challenge" ||
                    response.peekBody(PEEK_BYTES).string().let { body -> CHALLENGE_MARKS.any { body.contains(it) } }
                if (challenge) {
                    // The caller never receives this response, so it is closed here before
                    // throwing to release its connection.
                    response.close()
                    throw CloudFlareProtectedException(chain.request().url.toString())
                }
            }
            return response
        }
    }

    companion object {
        private val CHALLENGE_CODES = listOf(403, 503)
        private val CHALLENGE_MARKS = listOf("challenge-form", "challenge-platform", "cf-chl", "cf_chl")
        private const val PEEK_BYTES = 256 * 1024L

        /**
         * Lives in the companion, so every NetworkHelper in the process reuses the first Cache
         * built on source_cache.
         */
        private var cache: Cache? = null

        // One cache per directory: every helper shares it.
        @Synchronized
        private fun cache(context: Context): Cache =
            cache ?: Cache(File(context.cacheDir, "source_cache"), 10L * 1024 * 1024).also { cache = it }
    }
}

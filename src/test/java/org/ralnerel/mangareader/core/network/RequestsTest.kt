package org.ralnerel.mangareader.core.network

import android.app.Application
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RequestsTest {
    @Test
    fun getSendsSourceHeadersAndCacheControl() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("ok"))
            val client = OkHttpClient.Builder().addInterceptor(GZipInterceptor()).build()
            val headers = Headers.Builder().add("Referer", "https://site.test/").build()
            val body = client.newCall(GET(server.url("/manga/").toString(), headers)).execute().body!!.string()
            val sent = server.takeRequest()
            assertEquals("ok", body)
            assertEquals("https://site.test/", sent.getHeader("Referer"))
            assertEquals("max-age=600", sent.getHeader("Cache-Control"))
            assertEquals("gzip", sent.getHeader("Content-Encoding"))
        }
    }
}

/*
 * Robolectric tests of the app's request helpers against a local MockWebServer. The first builds
 * its own client with GZipInterceptor and checks what the server records for a request built by
 * GET and for a plain POST. The second checks that NetworkUtils.uncachedClient aborts the TLS
 * handshake with a server whose certificate it was never given. Each server is closed by use, so
 * no port or queued response carries over.
 */
package org.ralnerel.mangareader.core.network

import android.app.Application
import javax.net.ssl.SSLHandshakeException
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.GzipSource
import okio.buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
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
            // Empty reply for the POST below; the server hands out queued responses in order, one
            // per call.
            server.enqueue(MockResponse())
            val client = OkHttpClient.Builder().addInterceptor(GZipInterceptor()).build()
            val headers = Headers.Builder().add("Referer", "https://site.test/").build()
            val body = client.newCall(GET(server.url("/manga/").toString(), headers)).execute().body!!.string()
            val sent = server.takeRequest()
            assertEquals("ok", body)
            assertEquals("https://site.test/", sent.getHeader("Referer"))
            assertEquals("max-age=600", sent.getHeader("Cache-Control"))
            // Expected on the body-less GET as well once the interceptor is in the chain.
            assertEquals("gzip", sent.getHeader("Content-Encoding"))
            // a body goes compressed, as its header says
            client.newCall(Request.Builder().url(server.url("/search")).post("title=star".toRequestBody()).build()).execute().close()
            // Inflating the recorded bytes with GzipSource must give back the plain form text,
            // which proves the body left the client compressed.
            assertEquals("title=star", GzipSource(server.takeRequest().body).buffer().readUtf8())
        }
    }

    @Test
    fun uncachedClientRefusesAnUntrustedCertificate() {
        // A freshly made self-signed certificate for localhost that the client under test has no
        // copy of.
        val own = HeldCertificate.Builder().addSubjectAlternativeName("localhost").build()
        MockWebServer().use { server ->
            server.useHttps(HandshakeCertificates.Builder().heldCertificate(own).build().sslSocketFactory(), false)
            server.enqueue(MockResponse().setBody("ok"))
            // The call has to fail in the handshake itself, before the queued "ok" response could
            // be read.
            assertThrows(SSLHandshakeException::class.java) {
                NetworkUtils.uncachedClient.newCall(GET(server.url("/").toString())).execute()
            }
        }
    }
}

/*
 * Builds the app's shared OkHttp clients and two small HTTP helpers. Both clients are created
 * lazily and share timeouts, retry, the User-Agent interceptor and one TLS connection spec.
 * uncachedClient keeps cookies in an in-memory java.net store and uses an explicit SSL context.
 * client uses the application's cookie jar and a 5 MiB disk cache. parseHtml turns a response into
 * a Jsoup document and closes it, and checkConnection asks the Koin-provided ConnectionSource.
 */
package org.ralnerel.mangareader.core.network

import java.net.CookieManager
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import okhttp3.Cache
import okhttp3.CipherSuite
import okhttp3.ConnectionSpec
import okhttp3.CookieJar
import okhttp3.JavaNetCookieJar
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.TlsVersion
import okhttp3.internal.tls.OkHostnameVerifier

import org.ralnerel.mangareader.OpenMangaApplication
import org.ralnerel.mangareader.core.sources.ConnectionSource
import org.koin.java.KoinJavaComponent
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

object NetworkUtils {
    /**
     * Only uncachedClient uses this store, so its cookies stay apart from those of client.
     */
    private val cookieManager by lazy { CookieManager() }

    val uncachedClient by lazy{
        // Checks server certificates against the system's trust store and host names as OkHttp does
        val trustManager = SystemTrustManager()
        val sslContext = SSLContext.getInstance("TLS")
        // No key managers are given, so no client certificate is offered during the handshake.
        sslContext.init(null, arrayOf<TrustManager>(trustManager), SecureRandom())

        val builder = OkHttpClient.Builder()
            .connectTimeout(25, TimeUnit.SECONDS)
            .readTimeout(25, TimeUnit.SECONDS)
            .writeTimeout(25, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor())
            .cookieJar(JavaNetCookieJar(cookieManager))
            .sslSocketFactory(sslContext.socketFactory, trustManager)
            .hostnameVerifier(OkHostnameVerifier)

        // This is the only spec passed, so connections are limited to TLS 1.0 through 1.2 with
        // these cipher suites, and cleartext http URLs are refused because no CLEARTEXT spec is
        // listed.
        val specs = listOf(
            ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
                .supportsTlsExtensions(true)
                .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0)
                .cipherSuites(
                    CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                    CipherSuite.TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256,
                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                    CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256,
                    CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA,
                    CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA,
                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
                    CipherSuite.TLS_ECDHE_ECDSA_WITH_RC4_128_SHA,
                    CipherSuite.TLS_ECDHE_RSA_WITH_RC4_128_SHA,
                    CipherSuite.TLS_DHE_RSA_WITH_AES_128_CBC_SHA,
                    CipherSuite.TLS_DHE_DSS_WITH_AES_128_CBC_SHA,
                    CipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA,
                )
                .build(),
        )

        builder.connectionSpecs(specs)
        builder.build()
    }

    /**
     * 5242880 bytes is 5 MiB. If the application context is null when client is first built,
     * reading this throws.
     */
    private val cache by lazy { Cache(OpenMangaApplication.context?.cacheDir!!.resolve("network_cache"), 5242880) }

    private val cookieJar: CookieJar by lazy{
        // Resolved from the application's dependency container the first time client is built.
        OpenMangaApplication.get().appDependencies.cookieJar()
    }

    @JvmStatic
    val client: OkHttpClient by lazy {
        val builder = OkHttpClient.Builder()
            .connectTimeout(25, TimeUnit.SECONDS)
            .readTimeout(25, TimeUnit.SECONDS)
            .writeTimeout(25, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor())
            .cookieJar(cookieJar)
            .cache(cache)

        // This duplicates the spec in uncachedClient, so both lists must change together for the
        // two clients to negotiate alike.
        val specs = listOf(
            ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
                .supportsTlsExtensions(true)
                .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0)
                .cipherSuites(
                    CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                    CipherSuite.TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256,
                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                    CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256,
                    CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA,
                    CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA,
                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
                    CipherSuite.TLS_ECDHE_ECDSA_WITH_RC4_128_SHA,
                    CipherSuite.TLS_ECDHE_RSA_WITH_RC4_128_SHA,
                    CipherSuite.TLS_DHE_RSA_WITH_AES_128_CBC_SHA,
                    CipherSuite.TLS_DHE_DSS_WITH_AES_128_CBC_SHA,
                    CipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA,
                )
                .build(),
        )

        builder.connectionSpecs(specs)
        builder.build()
    }

    val JSON: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()

    @JvmStatic
    fun parseHtml(response: Response): Document =
        response.run {
            // use closes the response, and with it the body stream, once parsing ends, even when
            // parsing throws.
            use {
                // A missing body is reported as an exception rather than parsed as an empty
                // document.
                val body = body ?: throw IllegalArgumentException("Response body is null")
                val charset = body.contentType()?.charset()
                // A null charset makes Jsoup detect the encoding from the bytes, for example from
                // a meta charset tag. The request URL serves as the base for resolving relative
                // links.
                Jsoup.parse(body.byteStream(), charset?.name(), request.url.toString())
            }
        }

    /**
     * ConnectionSource is looked up from Koin on every call, so Koin must be started before this
     * is used.
     */
    @JvmStatic
    fun checkConnection(): Boolean =
        KoinJavaComponent.get<ConnectionSource>(ConnectionSource::class.java).isConnectionAvailable()
}

package org.ralnerel.mangareader

import android.content.Context
import java.io.File
import java.security.KeyStore
import java.util.Collections
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer
import org.ralnerel.mangareader.preference.SourcePreferences
import org.ralnerel.mangareader.providers.staff.MangaProviderManager
import org.ralnerel.mangareader.sources.SourceApi
import org.ralnerel.mangareader.sources.model.SourceJsonObject
import org.robolectric.shadows.ShadowLooper
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

/**
 * The stub manga site (`stubs/site`) on a MockWebServer; see README, "The stub manga site".
 * With [engine] ("team", "them", "madara", "gprov") that one site is served at the server's root,
 * as a site added by URL is; [tls] serves it over HTTPS with a certificate the tests trust.
 * `{{BASE}}` in a file is the URL of the site it belongs to. A request with a query (or a POST
 * body) gets `<file>@<query>` when it exists; else `page=N` past 1 is a 404; else `<file>`.
 */
class StubSite(private val engine: String? = null, tls: Boolean = false) : AutoCloseable {
    val server = MockWebServer()
    /** Paths (without query) answered with HTTP 500. */
    val failing: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())
    /** "METHOD path" of every request, in order. */
    val requested: MutableList<String> = Collections.synchronizedList(mutableListOf())
    val base: String get() = server.url("/").toString().trimEnd('/')

    init {
        if (tls) server.useHttps(serverCertificates.sslSocketFactory(), false)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request)
        }
        server.start()
    }

    fun url(path: String) = base + path

    /** Points the app at this site as a user does: the repository setting, then a refresh. */
    fun install(context: Context): List<SourceJsonObject>? {
        Injekt.get<SourcePreferences>().sourcesRepos().set(setOf(url("/index.min.json")))
        val found = runIdling { SourceApi(context).findAvailableSources() }
        MangaProviderManager.hasCommit = true
        MangaProviderManager.getInstance(context).update()
        return found
    }

    private fun answer(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val path = url.encodedPath
        requested += "${request.method} $path"
        if (path in failing) return MockResponse().setResponseCode(500)
        val segments = path.trim('/').split('/').filter { it.isNotEmpty() }
        val mounted = engine == null && segments.isNotEmpty() && File(SITE, segments[0]).isDirectory
        val dir = File(SITE, engine ?: if (mounted) segments[0] else "")
        val rel = (if (mounted) segments.drop(1) else segments).joinToString("/")
        var file = File(dir, rel).let { if (it.isDirectory) File(it, "index.html") else it }
        if (!file.exists() && File(SITE, rel).isFile) file = File(SITE, rel)
        val query = url.encodedQuery ?: request.body.clone().readUtf8().takeIf { it.isNotEmpty() }
        if (query != null) {
            val variant = File(file.parentFile, file.name + "@" + query)
            val page = Regex("(^|&)page=(\\d+)").find(query)?.groupValues?.get(2)?.toInt() ?: 1
            if (variant.exists()) file = variant else if (page > 1) return MockResponse().setResponseCode(404)
        }
        if (!file.isFile) return MockResponse().setResponseCode(404)
        if (file.name.endsWith(".png")) {
            return MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(file.readBytes()))
        }
        val text = file.readText().replace("{{BASE}}", base + if (mounted) "/" + segments[0] else "")
        val type = if (text.startsWith("[") || text.startsWith("{")) "application/json" else "text/html"
        return MockResponse().setHeader("Content-Type", "$type; charset=utf-8").setBody(text)
    }

    override fun close() = server.shutdown()

    companion object {
        val SITE = File("stubs/site").absoluteFile

        /** Runs [block] off the main thread, running the main looper until it ends (toasts, Main). */
        private fun <T> runIdling(block: suspend () -> T): T {
            val job = CoroutineScope(Dispatchers.IO).async { block() }
            val deadline = System.currentTimeMillis() + 30_000
            while (!job.isCompleted && System.currentTimeMillis() < deadline) {
                ShadowLooper.idleMainLooper()
                Thread.sleep(10)
            }
            ShadowLooper.idleMainLooper()
            return runBlocking { job.await() }
        }

        /** One certificate for the whole JVM: each Robolectric sandbox loads this class anew. */
        private val certificate: HeldCertificate by lazy {
            System.getProperty("stubsite.certificate")?.let { HeldCertificate.decode(it) }
                ?: HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").addSubjectAlternativeName("localhost")
                    .build().also { System.setProperty("stubsite.certificate", it.certificatePem() + it.privateKeyPkcs8Pem()) }
        }

        private val serverCertificates by lazy {
            HandshakeCertificates.Builder().heldCertificate(certificate).build()
        }

        /**
         * Makes every client built from now on trust the stub's certificate (tests only): the
         * default trust store for OkHttp's clients, the default socket factory for
         * HttpURLConnection. Called before the app starts (AppTest), as clients live on.
         */
        fun trustStubCertificate() {
            if (System.getProperty("javax.net.ssl.trustStore")?.endsWith("stubsite.p12") != true) {
                val store = File.createTempFile("stub", "stubsite.p12").apply { deleteOnExit() }
                KeyStore.getInstance("PKCS12").apply {
                    load(null, null)
                    setCertificateEntry("stubsite", certificate.certificate)
                    store.outputStream().use { store(it, "stubsite".toCharArray()) }
                }
                System.setProperty("javax.net.ssl.trustStore", store.path)
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
                System.setProperty("javax.net.ssl.trustStorePassword", "stubsite")
            }
            HttpsURLConnection.setDefaultSSLSocketFactory(
                HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate).build().sslSocketFactory()
            )
        }
    }
}

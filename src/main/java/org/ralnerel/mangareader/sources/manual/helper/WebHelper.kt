package org.ralnerel.mangareader.sources.manual.helper

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.ralnerel.mangareader.sources.manual.utils.ProviderUtils
import org.ralnerel.mangareader.sources.model.Ext
import org.ralnerel.mangareader.utils.FileLogger

fun String.fixUrl(): String {
    return if (!startsWith("https://") && !startsWith("http://")) {
        "https://$this"
    } else {
        this
    }
}

fun getHostWithoutProtocolAndPath(url: String?): String? {
    if (url.isNullOrBlank()) return null
    return try {
        val urlFixed = URL(url.fixUrl())
        // URL.port is -1 when no explicit port is written, so default ports are left out of the
        // result.
        val port = if (urlFixed.port != -1) ":${urlFixed.port}" else ""
        val host = "${urlFixed.host}$port"
        // An empty host becomes null so that callers fall back to their own default.
        host.takeIf { it.isNotEmpty() }
    } catch (e: Exception) {
        FileLogger.instance.report(e)
        e.printStackTrace()
        null
    }
}

suspend fun getRealDomain(initUrl: String) = withContext(Dispatchers.IO) {
    val url = try {
        var currentUrl = URL(initUrl)
        var redirected = false
        var connection = currentUrl.openConnection() as HttpURLConnection
        // Automatic following is off so each 3xx response can be seen and its Location header read
        // by hand.
        connection.instanceFollowRedirects = false

        var redirectCount = 0
        // Reading responseCode sends the request. The loop stops on any non-3xx status or on a 3xx
        // with no Location header.
        while (connection.responseCode in 300..399) {
            val location = connection.getHeaderField("Location") ?: break
            // A Location starting with "/" is joined to the current protocol, host and port.
            currentUrl = if (location.startsWith("/")) {
                URL(currentUrl.protocol + "://" + currentUrl.authority + location)
            } else {
                URL(location)
            }
            connection = currentUrl.openConnection() as HttpURLConnection
            connection.instanceFollowRedirects = false
            redirected = true
            redirectCount++
            if (redirectCount > 10) throw Exception("Too many redirects")
        }
        // Only a URL reached through at least one redirect replaces the input.
        if (redirected) currentUrl.toString() else initUrl
    } catch (e: Exception) {
        e.printStackTrace()
        initUrl
    }
    val hostWithoutProtocolAndPath = getHostWithoutProtocolAndPath(url)
    (hostWithoutProtocolAndPath ?: initUrl).fixUrl()
}

/**
 * Walks redirects like getRealDomain, but with 10-second connect and read timeouts and a five-hop
 * limit. It returns the normalized host paired with the Ext detected from the final page, or null
 * when the page is not read or nothing matches.
 */
suspend fun getRealDomainAndExt(initUrl: String): Pair<String, Ext?> = withContext(Dispatchers.IO) {
    val url = try {
        var currentUrl = URL(initUrl)
        var connection = currentUrl.openConnection() as HttpURLConnection
        var redirected = false
        connection.instanceFollowRedirects = false
        connection.connectTimeout = 10000
        connection.readTimeout = 10000

        var redirectCount = 0
        while (true) {
            println("getRealDomainAndExt -> redirectCount[$redirectCount-10] url[$currentUrl]")
            // Each hop is logged before its status is checked.
            if (connection.responseCode !in 300..399) break
            val location = connection.getHeaderField("Location") ?: break
            currentUrl = if (location.startsWith("/")) {
                URL(currentUrl.protocol + "://" + currentUrl.authority + location)
            } else {
                URL(location)
            }
            connection = currentUrl.openConnection() as HttpURLConnection
            connection.instanceFollowRedirects = false
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            redirectCount++
            if (redirectCount > 5) throw Exception("Too many redirects")
            redirected = true
        }

        var html: String? = null
        // A final status other than 200 leaves html null, which makes ext null.
        if (connection.responseCode == HttpURLConnection.HTTP_OK) {
            val inputStream = connection.inputStream
            val content = StringBuilder()
            BufferedReader(InputStreamReader(inputStream)).use { reader ->
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    content.append(line)
                }
            }
            html = content.toString()
        }

        val ext = html?.let { ProviderUtils.getProvider(it) }
        (if (redirected) currentUrl.toString() else initUrl) to ext
    } catch (e: Exception) {
        e.printStackTrace()
        initUrl to null
    }
    val (domain, ext) = url
    val hostWithoutProtocolAndPath = getHostWithoutProtocolAndPath(domain)
    val result = (hostWithoutProtocolAndPath ?: initUrl).fixUrl()
    result to ext
}

fun String.getSimpleDomain(): String {
    return this
        .removePrefix("https://www.")
        .removePrefix("https://")
        .removePrefix("http://www.")
        .removePrefix("http://")
        .substringBeforeLast("/")
}

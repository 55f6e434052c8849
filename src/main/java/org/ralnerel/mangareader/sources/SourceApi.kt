/*
 * SourceApi downloads source lists from the configured repository URLs, stores the combined list
 * as JSON in preferences and reads it back. checkForUpdates runs findAvailableSources at most once
 * every two days, using a stored timestamp. findSources turns each repository URL into a raw
 * index.min.json address, and getSources fetches and decodes that file. findSources then saves
 * everything found, and getSourcesDB and getBy read the saved JSON. The companion helpers renumber
 * orderId by list position and turn OkHttp's callback into a suspend call that throws on non-2xx
 * responses.
 */
package org.ralnerel.mangareader.sources

import android.content.Context
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.Call
import okhttp3.Response
import org.ralnerel.mangareader.core.network.GET
import org.ralnerel.mangareader.core.network.cloudflarescrape.NetworkHelper
import org.ralnerel.mangareader.core.network.cloudflarescrape.toast
import org.ralnerel.mangareader.preference.Preference
import org.ralnerel.mangareader.preference.PreferenceStore
import org.ralnerel.mangareader.preference.SourcePreferences
import org.ralnerel.mangareader.sources.model.SourceJsonObject
import org.ralnerel.mangareader.utils.FileLogger
import uy.kohesive.injekt.injectLazy

class SourceApi(val context: Context) {

    val networkService: NetworkHelper by injectLazy()
    val sourcePreferences: SourcePreferences by injectLazy()
    val json: Json by injectLazy()
    private val preferenceStore: PreferenceStore by injectLazy()
    /**
     * The default is 0, so the first check fetches, because now minus 0 is far above the interval.
     */
    private val lastExtCheck: Preference<Long> by lazy {
        preferenceStore.getLong("last_ext_check", 0)
    }

    /**
     * Two days: 2 × 86,400,000 = 172,800,000 ms.
     */
    private val CHECK_INTERVAL_MILLIS = TimeUnit.DAYS.toMillis(2)
    suspend fun checkForUpdates() {

        val now = System.currentTimeMillis()
        val lastCheckTimeMillis: Long = lastExtCheck.get()
        Log.e("SourcesActivity", "lastCheckTimeMillis ${lastCheckTimeMillis} -> ${now - lastCheckTimeMillis < CHECK_INTERVAL_MILLIS}")
        // Example: a last check at 1,000 and now at 172,800,500 give 172,799,500, which is below
        // the interval, so the method returns without fetching.
        if (now - lastCheckTimeMillis < CHECK_INTERVAL_MILLIS) {
            return
        }
        findAvailableSources()
        // The timestamp is saved even when no source was found, because getSources reports errors
        // by returning null rather than throwing.
        lastExtCheck.set(now)
    }

    suspend fun findAvailableSources(): List<SourceJsonObject>? = withContext(Dispatchers.IO) {
        getSourcesDB().isEmpty()
        val sourcesFound = findSources()
        // Callers get null, not an empty list, when no repository produced sources.
        return@withContext sourcesFound.ifEmpty { null }
    }

    /**
     * Matching works in both directions, so either a full page URL or a shorter base fragment
     * finds the first stored source.
     */
    fun getBy(url: String): SourceJsonObject? {
        getSourcesDB().forEach { sourceDB ->
            if (sourceDB.baseUrl.contains(url) || url.contains(sourceDB.baseUrl))
                return sourceDB
        }
        return null
    }

    private suspend fun findSources() = withContext(Dispatchers.IO) {
        val sources = ArrayList<SourceJsonObject>()
        sourcePreferences.sourcesRepos().get().forEach {
            // A github.com/…/blob/… address becomes raw.githubusercontent.com/… with /blob
            // removed, and a URL that lacks index.min.json gets "/index.min.json" appended.
            val repoUrl = it.replace("github.com", "raw.githubusercontent.com").replace("/blob", "").replace("index.min.json/index.min.json","index.min.json")
                .let { url ->
                    if(!url.contains("index.min.json")){
                        "${url}/index.min.json"
                    }else url
                }
            // A failed repository adds nothing. The list keeps repository order, then each file's
            // own order.
            sources.addAll(getSources(repoUrl) ?: emptyList())
        }
        // The sources of every repository are stored together.
        if (sources.isNotEmpty()) sourcePreferences.sourcesStorageJson().set(json.encodeToString(sources))
        sources
    }

    /**
     * A network failure and a decoding failure are handled alike: a toast on the main thread, a
     * report to Crashlytics and FileLogger, and a null result.
     */
    suspend fun getSources(repoUrl: String): List<SourceJsonObject>? {
        val response = try {
            networkService.client.newCall(GET(repoUrl)).awaitSuccess()
        } catch (e: Throwable) {

            e.printStackTrace()
            Log.e("SourcesActivity", "repo -> ${repoUrl}/index.min.json")
            withContext(Dispatchers.Main) {
                context.toast("حدث خطأ في الاتصال، حاول مجددا")
            }
            FirebaseCrashlytics.getInstance().recordException(Exception("failed to get URL(${repoUrl})", e))
            FileLogger.instance.report("SourcesActivity",Exception("failed to get URL(${repoUrl})", e))
            return null
        }
        try {
            // use closes the response even if reading the body throws.
            val source = response.use { resp -> resp.body?.string() }
            if (source != null) {
                val result = json.decodeFromString<ArrayList<SourceJsonObject>>(source)
                if (result.isNotEmpty()) {
                    // These orderIds count positions within this repository only. getSourcesDB
                    // renumbers them across the whole stored list.
                    return result.orderNumeration()
                }
            }
            return null
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                context.toast("حدث خطأ، في الحصول على ملف json، حاول مجددا")
            }
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(Exception("failed to get jsonUrl(${repoUrl}/index.min.json)", e))
            FileLogger.instance.report("SourcesActivity",Exception("failed to get jsonUrl(${repoUrl}/index.min.json)", e))
            return null
        }
    }


    /**
     * An empty stored string gives an empty list. Otherwise the JSON is decoded and every orderId
     * is reassigned by position.
     */
    fun getSourcesDB() =
        (sourcePreferences.sourcesStorageJson().get()
            .let{
                return@let if(it.isNotEmpty()) {
                    json.decodeFromString<List<SourceJsonObject>>(it)
                }else emptyList()
        }).orderNumeration()





    companion object{
        // Example: three sources with orderIds 7, 2 and 9 come back as copies numbered 0, 1 and 2,
        // and the receiver list is left as it was.
        fun List<SourceJsonObject>.orderNumeration(): ArrayList<SourceJsonObject> {
            val sourcesToSave = ArrayList<SourceJsonObject>()
            forEachIndexed { index, sourceJsonObject ->
                sourcesToSave.add(sourceJsonObject.copy(orderId = index))
            }
            return sourcesToSave
        }

        suspend fun Call.awaitSuccess(): Response {
            // The caller's stack is captured here, without this frame, because the callback runs
            // on an OkHttp thread. Failures carry these frames so they point back to the caller.
            val elements = Exception().stackTrace.run { copyOfRange(1, size) }
            return suspendCancellableCoroutine { continuation ->
                val callback = object : okhttp3.Callback {
                    override fun onResponse(call: Call, response: okhttp3.Response) {
                        // If the coroutine was cancelled before this resume takes effect, the
                        // lambda closes the body so the response is still released.
                        continuation.resume(response) { response.body?.close() }
                    }
                    override fun onFailure(call: Call, e: IOException) {
                        // Cancelling the call makes OkHttp report a failure, and that failure is
                        // ignored here.
                        if (continuation.isCancelled) return
                        continuation.resumeWithException(IOException(e.message, e).apply { stackTrace = elements })
                    }
                }

                enqueue(callback)

                // Cancelling the coroutine cancels the HTTP call, and any exception thrown by
                // cancel is dropped.
                continuation.invokeOnCancellation {
                    try {
                        cancel()
                    } catch (ex: Throwable) {
                    }
                }
            }.apply {
                // Example: a 404 response is closed, then HttpException("HTTP error 404") is
                // thrown, so callers only ever receive successful responses.
                if (!isSuccessful) {
                    close()
                    throw HttpException("HTTP error $code").apply { stackTrace = elements }
                }
            }
        }

        // Because it extends IllegalStateException, the Throwable catch in getSources turns it
        // into a null result.
        class HttpException(message: String) : IllegalStateException(message)
    }
}

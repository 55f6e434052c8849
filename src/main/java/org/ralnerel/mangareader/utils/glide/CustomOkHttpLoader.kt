/*
 * Glide loader that turns a CustomImageModel into an InputStream, read either from a local file or
 * through an OkHttp GET. buildLoadData picks the branch from the url, keys the cache on the whole
 * model, and returns a fetcher that Glide drives later. loadData opens the stream and reports it
 * or the failure, and cleanup closes the stream that loadData stored in the fetcher. For remote
 * loads, the request builder and any provider headers are prepared once when the load data is
 * built, and the request only runs inside loadData.
 */
package org.ralnerel.mangareader.utils.glide

import android.content.Context
import android.util.Log
import android.webkit.URLUtil
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.data.DataFetcher.DataCallback
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoader.LoadData
import com.bumptech.glide.signature.ObjectKey
import okhttp3.OkHttpClient
import okhttp3.Request
import org.ralnerel.mangareader.providers.staff.MangaProviderManager
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream

class CustomOkHttpLoader(
    context: Context,
    val client: OkHttpClient,
    val mangaProviderManager: MangaProviderManager
) :
    ModelLoader<CustomImageModel, InputStream> {

    /**
     * Accepts every model; a null or empty url is turned away later, when buildLoadData returns
     * null.
     */
    override fun handles(model: CustomImageModel): Boolean {
        return true
    }

    override fun buildLoadData(model: CustomImageModel, width: Int, height: Int, options: Options): LoadData<InputStream>? {
        if (model.url.isNullOrEmpty()) return null
        // Local files (or anything that is not a valid remote URL) are read straight from disk
        if (!URLUtil.isValidUrl(model.url) || model.url.startsWith("file://")) {
            val file = File(model.url.removePrefix("file://"))
            // ObjectKey(model) makes the cache key depend on both url and extra, so the same url
            // under a different extra is cached separately.
            return LoadData(ObjectKey(model), object : DataFetcher<InputStream> {
                // Held so cleanup can close what loadData opened; it stays null if the file is
                // missing or opening it throws.
                var stream: InputStream? = null

                override fun loadData(priority: Priority, callback: DataCallback<in InputStream>) {
                    try {
                        if (file.exists()) {
                            stream = file.inputStream()
                            callback.onDataReady(stream)
                        } else {
                            callback.onLoadFailed(FileNotFoundException("path ${file.absolutePath}"))
                        }
                    } catch (e: IOException) {
                        callback.onLoadFailed(e)
                    }
                }


                override fun cancel() {
                }

                override fun cleanup() {
                    try {
                        stream?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }

                override fun getDataClass() = InputStream::class.java

                override fun getDataSource() = DataSource.LOCAL
            }
            )
        } else {
            // The url is already known to be non-empty here, so the empty-string fallback is never
            // used.
            val requestBuilder = Request.Builder().url(model.url ?: "")
            // The extra field names the provider whose headers the request needs
            model.extra?.also {
                // The lookup uses both extra and url; when it gives null, the request goes out
                // with no added headers.
                val headers =
                    mangaProviderManager
                        .providers
                        .get(model.extra, model.url)
                        ?.headers

                headers?.forEach {
                    requestBuilder.addHeader(it.key, it.value)
                }

                Log.d("OkhttpLoader", "provider[${model.extra}] headers $headers")
            }

            return LoadData(ObjectKey(model), object : DataFetcher<InputStream> {
                var stream: InputStream? = null

                override fun loadData(priority: Priority, callback: DataCallback<in InputStream>) {
                    try {
                        val request =
                            requestBuilder.get().build()
                        // execute blocks until the response arrives, so loadData returns only
                        // after success or failure has been reported.
                        val response = client.newCall(request).execute()
                        if (response.isSuccessful) {
                            // Only the body stream is kept, and cleanup closes it once Glide has
                            // finished decoding.
                            stream = response.body?.byteStream()
                            callback.onDataReady(stream)
                        } else {
                            // Non-2xx responses are closed and fail the load with the status code
                            // in the message.
                            response.close()
                            callback.onLoadFailed(IOException("HTTP error: ${response.code}"))
                        }
                    } catch (e: IOException) {
                        // Network errors thrown by execute are reported through the same callback
                        // as HTTP status failures.
                        callback.onLoadFailed(e)
                    }
                }

                override fun cancel() {
                }

                override fun cleanup() {
                    try {
                        stream?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }

                override fun getDataClass() = InputStream::class.java

                // Tells Glide the bytes came from the network, which its caching choices take into
                // account.
                override fun getDataSource() = DataSource.REMOTE
            })
        }
    }


}

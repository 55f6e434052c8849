/*
 * Compresses outgoing request bodies with gzip as they are written, then passes the request down
 * the chain. Every request gets a Content-Encoding: gzip header, and a request with a body has
 * that body streamed through a GzipSink. Exceptions other than IOException are rethrown wrapped in
 * WrapperIOException.
 */
package org.ralnerel.mangareader.core.network

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.GzipSink
import okio.buffer

class GZipInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            val originalRequest: Request = chain.request()
            val requestBuilder: Request.Builder = originalRequest.newBuilder()
            requestBuilder.addHeader("Content-Encoding", "gzip")
            // A body, as a POST has, is sent compressed as the header says.
            originalRequest.body?.let { body ->
                requestBuilder.method(originalRequest.method, object : RequestBody() {
                    override fun contentType(): MediaType? = body.contentType()
                    // The compressed size is only known after writing, so -1 marks the length as
                    // unknown and the body is sent chunked.
                    override fun contentLength(): Long = -1
                    // use closes the gzip sink, which writes the gzip trailer; without closing it
                    // the compressed stream would be incomplete.
                    override fun writeTo(sink: BufferedSink) = GzipSink(sink).buffer().use { body.writeTo(it) }
                })
            }
            val newOriginalRequest: Request = requestBuilder.build()
            return chain.proceed(newOriginalRequest)
        } catch (ex: IOException) {
            throw ex
        } catch (ex: Exception) {
            // OkHttp expects interceptors to fail with IOException, so any other exception is
            // wrapped while keeping the original as the cause.
            throw WrapperIOException(ex)
        }
    }
}

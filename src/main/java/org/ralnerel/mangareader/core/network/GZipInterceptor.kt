package org.ralnerel.mangareader.core.network

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class GZipInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            val originalRequest: Request = chain.request()
            val requestBuilder: Request.Builder = originalRequest.newBuilder()
            requestBuilder.addHeader("Content-Encoding", "gzip")
            val newOriginalRequest: Request = requestBuilder.build()
            return chain.proceed(newOriginalRequest)
        } catch (ex: IOException) {
            throw ex
        } catch (ex: Exception) {
            throw WrapperIOException(ex)
        }
    }
}

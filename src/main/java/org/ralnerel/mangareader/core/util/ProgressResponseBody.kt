/*
 * Wraps an OkHttp response body so that reading it reports download progress to a CacheListener.
 * source() builds one buffered ProgressSource over the delegate's source on first use and caches
 * it. Every caller therefore shares the same stream and the same running byte count. Length and
 * type come straight from the delegate.
 */
package org.ralnerel.mangareader.core.util

import okhttp3.MediaType
import okhttp3.ResponseBody

import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer

import org.ralnerel.mangareader.utils.glide.disk.CacheListener

/**
 * Enables progress tracking on response.
 */
class ProgressResponseBody(
        val delegate: ResponseBody,
        val progressState: CacheListener,
) : ResponseBody() {

    var bufferedSource: BufferedSource? = null

    override fun contentLength() = delegate.contentLength()

    override fun contentType() = delegate.contentType()

    override fun close() {
        super.close()
        delegate.close()
    }

    override fun source(): BufferedSource {
        return bufferedSource ?: synchronized(this) {
            bufferedSource ?: ProgressSource(delegate.source(), delegate.contentLength(), progressState).buffer()
                    .also { bufferedSource = it }
        }
    }

    class ProgressSource(
            delegate: BufferedSource,
            val contentLength: Long,
            val progressState: CacheListener,
    ) : ForwardingSource(delegate) {

        var totalBytesRead = 0L
        override fun read(sink: Buffer, byteCount: Long): Long {
            val bytesRead = super.read(sink, byteCount)
            // An unknown (-1) or zero length sends no progress, which avoids dividing by zero. For
            // example, 512 of 2048 bytes read gives 0.25.
            if (contentLength > 0) {
                // The -1 end-of-stream result adds nothing to the total.
                totalBytesRead += if (bytesRead != -1L) bytesRead else 0
                val progress = (totalBytesRead.toDouble() / contentLength).toFloat()
                progressState.onProgressChanged(progress)
            }
            return bytesRead
        }
    }
}

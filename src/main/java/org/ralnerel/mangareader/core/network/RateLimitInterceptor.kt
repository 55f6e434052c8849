package org.ralnerel.mangareader.core.network

import android.os.SystemClock

import java.io.IOException
import java.util.ArrayDeque
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain

/**
 * An OkHttp interceptor that handles the rate limit
 */
class RateLimitInterceptor(unit: TimeUnit) : Interceptor {
    // Fair lock, so calls waiting for a free slot are served in arrival order.
    val fairLock = Semaphore(1, true)

    // Mutable state below, synchronized on the requests Deque.
    val requestQueue: ArrayDeque<Long> = ArrayDeque(4)
    val rateLimitMillis: Long = unit.toMillis(1)

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val realInterceptorChain = chain as RealInterceptorChain
        val call = realInterceptorChain.call()
        if (call.isCanceled()) {
            throw IOException("Canceled")
        }
        val request = realInterceptorChain.request()

        /**
         * Global to see if there's something
         * Queued up waiting.
         */
        try {
            fairLock.acquire()
        } catch (e: InterruptedException) {
            throw IOException(e)
        }
        var timestamp = 0L
        try {
            synchronized(requestQueue) {
                while (true) {
                    if (requestQueue.size < SUCCESSFUL_REQUESTS) { // Not capacity yet.
                        timestamp = SystemClock.elapsedRealtime()
                        requestQueue.addLast(timestamp)
                        break
                    }

                    // At capacity, can we expire the earliest entry?
                    val windowStart = SystemClock.elapsedRealtime() - rateLimitMillis
                    var dequeued = false
                    while (!requestQueue.isEmpty() && requestQueue.first <= windowStart) {
                        requestQueue.removeFirst()
                        dequeued = true
                    }
                    if (call.isCanceled()) {
                        throw IOException("Canceled")
                    }
                    if (dequeued) {
                        timestamp = SystemClock.elapsedRealtime()
                        requestQueue.addLast(timestamp)
                        break
                    }

                    // At capacity, wait until the earliest entry expires or it's canceled.
                    val waitMillis: Long = requestQueue.first - windowStart
                    try {
                        (requestQueue as Object).wait(waitMillis)
                    } catch (ie: InterruptedException) {
                        /**
                         * Keep going.
                         */
                    }
                }
            }
        } finally {
            fairLock.release()
        }
        val response = realInterceptorChain.proceed(request)
        if (response.networkResponse == null) {
            // Served without the network: free this slot and wake a waiter.
            synchronized(requestQueue) {
                if (!requestQueue.isEmpty() && timestamp >= requestQueue.first) {
                    requestQueue.removeFirstOccurrence(timestamp)
                    (requestQueue as Object).notifyAll()
                }
            }
        }
        return response
    }

    companion object {
        /**
         * Number of successful requests allowed within the timeout period.
         */
        private const val SUCCESSFUL_REQUESTS = 4
    }
}

package org.ralnerel.mangareader

import okhttp3.Interceptor
import okhttp3.Response

class RateLimitInterceptor :
    Interceptor {

    // Requests never pass through this interceptor
    override fun intercept(chain: Interceptor.Chain): Response {
        // Any request routed through this interceptor fails with NullPointerException.
        throw NullPointerException()
    }
}

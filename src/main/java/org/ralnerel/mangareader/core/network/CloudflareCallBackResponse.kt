package org.ralnerel.mangareader.core.network

interface CloudflareCallBackResponse {
    /** Called once the user has closed the protected page: true when they finished it. */
    fun cfBackResponse(success: Boolean)
}

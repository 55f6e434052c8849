/*
 * Callback that ProgressResponseBody reports page download progress to.
 */
package org.ralnerel.mangareader.utils.glide.disk

interface CacheListener {
	fun onProgressChanged(progress: Float)
}

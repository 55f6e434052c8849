package org.ralnerel.mangareader.feature.read.reader

/**
 * Reports of PageLoader about one page; all of them arrive on the main thread.
 */
interface PageLoadListener {
    fun onLoadingStarted(page: PageWrapper, usePreview: Boolean)
    fun onProgressUpdated(page: PageWrapper, usePreview: Boolean, progress: Int)
    fun onLoadingComplete(page: PageWrapper, usePreview: Boolean)
    fun onLoadingFail(page: PageWrapper, usePreview: Boolean)
    fun onLoadingCancelled(page: PageWrapper, usePreview: Boolean)
}

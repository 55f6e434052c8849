package org.ralnerel.mangareader.feature.read.reader

import org.ralnerel.mangareader.items.MangaPage

/**
 * One page of the chapter as the loader holds it. mState: 0 idle, 1 loading, 2 done; when done,
 * mFilename is the image file, or null with mError telling why.
 */
class PageWrapper(val position: Int, val page: MangaPage) {
    @Volatile
    var mState = STATE_IDLE
    var mFilename: String? = null
    var mConverted = false
    var mError: Exception? = null

    /** Bumped on each load or drop, so a late result of an earlier load is ignored. */
    internal var mGeneration = 0

    companion object {
        const val STATE_IDLE = 0
        const val STATE_LOADING = 1
        const val STATE_LOADED = 2
    }
}

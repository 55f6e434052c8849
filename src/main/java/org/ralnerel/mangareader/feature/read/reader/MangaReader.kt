package org.ralnerel.mangareader.feature.read.reader

import org.ralnerel.mangareader.feature.read.ReadActivity2
import org.ralnerel.mangareader.items.MangaPage

/**
 * A view that shows the pages of a chapter (the webtoon reader is the one there is).
 */
interface MangaReader {
    fun applyConfig(vertical: Boolean, reversed: Boolean, cutpaged: Boolean, longStrip: Boolean)
    fun getLoader(): PageLoader
    fun initAdapter(viewer: ReadActivity2, linkListener: ReadActivity2)
    fun setScaleMode(scaleMode: Int)
    fun setPages(pages: List<MangaPage>)
    fun getItem(position: Int): PageWrapper
    fun setTapNavs(enabled: Boolean)
    fun finish()
    fun notifyDataSetChanged()
    fun isReversed(): Boolean
    fun reload(position: Int)
    fun scrollBy(): Boolean
    fun scrollToNext(smooth: Boolean): Boolean
    fun scrollToPrevious(): Boolean
    fun setOnOverScrollListener(listener: OnOverScrollListener)
}

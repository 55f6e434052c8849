/*
 * Lays out one extra screen length along the scroll axis, using height when vertical and width
 * otherwise. Pages just past the visible area are therefore bound before they scroll into view.
 */
package org.ralnerel.mangareader.feature.read.reader.recyclerpager

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import org.ralnerel.mangareader.feature.read.reader.webtoon.WebtoonLayoutManager

open class PreCachingLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
        WebtoonLayoutManager(orientation, reverseLayout) {

    private val mExtraSize: Int = if (orientation == RecyclerView.VERTICAL)
        context.resources.displayMetrics.heightPixels
    else
        context.resources.displayMetrics.widthPixels

    override fun getExtraLayoutSpace(state: RecyclerView.State): Int {
        return mExtraSize
    }

}

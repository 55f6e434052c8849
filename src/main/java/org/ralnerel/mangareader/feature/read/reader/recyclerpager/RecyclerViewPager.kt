package org.ralnerel.mangareader.feature.read.reader.recyclerpager

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView that knows the page under the middle of the view and tells its listeners of page changes.
 */
open class RecyclerViewPager(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    var mSmoothScrollTargetPosition = NO_POSITION
    var mPositionBeforeScroll = NO_POSITION
    var mHasCalledOnPageChanged = true
    var mOnPageChangedListeners: MutableList<OnPageChangedListener?>? = null

    /** The page under the middle of the view, or NO_POSITION when there is none. */
    val currentPosition: Int
        get() {
            val child = findChildViewUnder(width / 2f, height / 2f)
            if (child != null) return getChildAdapterPosition(child)
            return (layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: NO_POSITION
        }

    val itemCount: Int
        get() = adapter?.itemCount ?: 0

    fun setSinglePageFling(singlePageFling: Boolean) {
    }

    fun setSticky(sticky: Boolean) {
    }

    fun addOnPageChangedListener(listener: OnPageChangedListener) {
        val listeners = mOnPageChangedListeners ?: ArrayList<OnPageChangedListener?>().also {
            mOnPageChangedListeners = it
        }
        listeners.add(listener)
    }

    /**
     * Called as (page, page count) when the shown page changes.
     */
    interface OnPageChangedListener {
        fun OnPageChanged(position: Int, count: Int)
    }
}

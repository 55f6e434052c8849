package org.ralnerel.mangareader.feature.read.reader.recyclerpager

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView that pages: it knows the page under the middle of the view, tells its
 * listeners of page changes and, when sticky, turns a fling into a move to the next page.
 */
open class RecyclerViewPager(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    var mSmoothScrollTargetPosition = NO_POSITION
    var mPositionBeforeScroll = NO_POSITION
    var mHasCalledOnPageChanged = true
    var mOnPageChangedListeners: MutableList<OnPageChangedListener?>? = null

    private var mSinglePageFling = false
    private var mSticky = true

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
        mSinglePageFling = singlePageFling
    }

    fun setSticky(sticky: Boolean) {
        mSticky = sticky
    }

    fun addOnPageChangedListener(listener: OnPageChangedListener) {
        val listeners = mOnPageChangedListeners ?: ArrayList<OnPageChangedListener?>().also {
            mOnPageChangedListeners = it
        }
        listeners.add(listener)
    }

    fun removeOnPageChangedListener(listener: OnPageChangedListener) {
        mOnPageChangedListeners?.remove(listener)
    }

    /**
     * When sticky with single-page fling, a fling moves to the neighbouring page only.
     */
    override fun fling(velocityX: Int, velocityY: Int): Boolean {
        val current = currentPosition
        if (!mSticky || !mSinglePageFling || current == NO_POSITION || itemCount == 0) {
            return super.fling(velocityX, velocityY)
        }
        val velocity = if (layoutManager?.canScrollVertically() == true) velocityY else velocityX
        val step = when {
            velocity > 0 -> 1
            velocity < 0 -> -1
            else -> 0
        }
        val target = (current + step).coerceIn(0, itemCount - 1)
        mPositionBeforeScroll = current
        mSmoothScrollTargetPosition = target
        smoothScrollToPosition(target)
        return true
    }

    /**
     * Called as (page, page count) when the shown page changes.
     */
    interface OnPageChangedListener {
        fun OnPageChanged(position: Int, count: Int)
    }
}

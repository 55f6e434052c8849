/*
 * Shows manga pages as one continuous vertical strip on top of a recycler pager, with an adapter
 * whose loader holds the page wrappers and serves most reader calls. Before the list itself moves,
 * vertical scroll is first offered to the frame layouts of the pages on screen, and the amount
 * they take is reported back as consumed. After each such pass, the page under the viewport center
 * is looked up and the page listeners are told when it changes. An overscroll bounce decorator
 * reports drags past either end, which become direction codes for the overscroll listener.
 * initAdapter has to run before any call that reaches mAdapter through !!, and applyConfig builds
 * the layout manager and the decorator.
 */
package org.ralnerel.mangareader.feature.read.reader.webtoon

import android.util.Log
import android.view.KeyEvent

import androidx.recyclerview.widget.RecyclerView

import java.util.LinkedList

import kotlin.math.abs

import org.ralnerel.mangareader.feature.read.ReadActivity2
import org.ralnerel.mangareader.feature.read.reader.MangaReader
import org.ralnerel.mangareader.feature.read.reader.OnOverScrollListener
import org.ralnerel.mangareader.feature.read.reader.PageLoader
import org.ralnerel.mangareader.feature.read.reader.PageWrapper
import org.ralnerel.mangareader.feature.read.reader.recyclerpager.PreCachingLayoutManager
import org.ralnerel.mangareader.feature.read.reader.recyclerpager.RecyclerViewPager
import org.ralnerel.mangareader.feature.read.reader.recyclerpager.overscroll.IOverScrollDecor
import org.ralnerel.mangareader.feature.read.reader.recyclerpager.overscroll.IOverScrollStateListener
import org.ralnerel.mangareader.feature.read.reader.recyclerpager.overscroll.IOverScrollUpdateListener
import org.ralnerel.mangareader.feature.read.reader.recyclerpager.overscroll.OverScrollBounceEffectDecoratorBase
import org.ralnerel.mangareader.feature.read.reader.recyclerpager.overscroll.RecyclerViewOverScrollDecorAdapter
import org.ralnerel.mangareader.feature.read.reader.recyclerpager.overscroll.VerticalOverScrollBounceEffectDecorator
import org.ralnerel.mangareader.items.MangaPage

/**
 * Acts as the reader view itself and also as the update and state listener of its own overscroll
 * decorator.
 */
class WebtoonReader2(activity: ReadActivity2) : RecyclerViewPager(activity, null),
    MangaReader, IOverScrollUpdateListener, IOverScrollStateListener {

    private var mAdapter: ReaderAdapterForWebtoon? = null

    /**
     * Always true, so every drag maps to the vertical direction codes 2 and 3.
     */
    val isVertical:Boolean=true
    private var mLayoutManager: PreCachingLayoutManager? = null
    private var mOverScrollListener: OnOverScrollListener? = null
    /**
     * Latest overscroll offset, checked against 80 when a drag bounces back.
     */
    private var mOverScrollFactor = 0f
    private var mOverScrollDecor: VerticalOverScrollBounceEffectDecorator? = null
    /**
     * Direction code of the current drag, kept until the bounce-back decides whether to report it.
     */
    private var mOverScrollDirection = 0
    /**
     * Each listener stores its own lastPosition, so a position change reaches every listener once.
     */
    private val onPageScrollListeners = LinkedList<OnPageScrollListener>()


    init {


        // Registered at construction, so center-page changes found in dispatchNestedPreScroll
        // update the pager's position fields and its page-changed listeners.
        onPageScrollListeners.add(object : WebtoonReader2.OnPageScrollListener() {
            // Report the page under the viewport center as the pager's current page
            override fun onPageChanged(recyclerView: WebtoonReader2, position: Int) {
                val pager = this@WebtoonReader2
                pager.mSmoothScrollTargetPosition = position
                pager.mOnPageChangedListeners?.let { listeners ->
                    for (listener in listeners) {
                        listener?.OnPageChanged(pager.mSmoothScrollTargetPosition, pager.itemCount)
                    }
                }
                // Records the reported page as the position before scroll, next to the flag
                // showing that the page change has been announced.
                pager.mHasCalledOnPageChanged = true
                pager.mPositionBeforeScroll = pager.mSmoothScrollTargetPosition
            }

        })
    }

    /**
     * The vertical, cutpaged and longStrip flags are not read. The layout is always VERTICAL, and
     * only reversed is applied.
     */
    override fun applyConfig(vertical: Boolean, reversed: Boolean, cutpaged: Boolean, longStrip: Boolean) {
        // Read before the layout manager is replaced so the reader can return to the same page
        // afterwards; -1 means there is no page to restore.
        val position = currentPosition
        mLayoutManager = PreCachingLayoutManager(context, VERTICAL, reversed)
        setLayoutManager(mLayoutManager)
        setSinglePageFling(true)
        setSticky(false)

        // The old decorator is detached first so repeated calls leave only one bounce decorator on
        // this view.
        mOverScrollDecor?.detach()
        mOverScrollDecor = VerticalOverScrollBounceEffectDecorator(RecyclerViewOverScrollDecorAdapter(this))
        mOverScrollDecor!!.mUpdateListener = this
        mOverScrollDecor!!.mStateListener = this
        if (position != -1) scrollToPosition(position)
    }

    override fun getLoader(): PageLoader {
        // Throws a NullPointerException if initAdapter has not run yet.
        return mAdapter?.loader!!
    }

    override fun initAdapter(viewer: ReadActivity2, linkListener: ReadActivity2) {
        mAdapter = ReaderAdapterForWebtoon(viewer, linkListener)
        adapter = mAdapter
    }

    override fun setScaleMode(scaleMode: Int) {
        // Webtoon pages do not apply a scale mode
        mAdapter!!
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        Log.d("WebtoonReader2","onKeyDown event "+keyCode)
        return super.onKeyDown(keyCode, event)
    }

    override fun setPages(pages: List<MangaPage>) {
        mAdapter!!.loader.setPages(pages)

    }

    override fun getItem(position: Int): PageWrapper {
        // position must be a valid index into the loader's wrapper list.
        return mAdapter!!.loader.mWrappers[position]
    }

    /**
     * Returns the pages in the same order as the wrappers.
     */
    fun getPages(): List<MangaPage> {
        return mAdapter!!.loader.mWrappers.map {
            it.page
        }
    }

    override fun setTapNavs(enabled: Boolean) {

    }

    /**
     * Clears the loader's listeners, cancels its work and disables it, so the reader should not
     * load pages after this.
     */
    override fun finish() {
        mAdapter!!.loader.let {
            Log.d("LIST","Cleared!")
            it.mListeners.clear()
            it.cancelAll()
            it.mEnabled=false
        }
    }

    override fun notifyDataSetChanged() {
        mAdapter!!.notifyDataSetChanged()
    }

    override fun isReversed(): Boolean {
        // Returns false while no layout manager has been set.
        return mLayoutManager?.reverseLayout == true
    }

    /**
     * Has the loader drop the page at that position, then marks the item changed so the adapter
     * binds it again.
     */
    override fun reload(position: Int) {
        mAdapter!!.let {
            it.loader.drop(position)
            it.notifyItemChanged(position)
        }

    }

    /**
     * Nudges the content by one pixel through the nested path and always reports success.
     */
    override fun scrollBy(): Boolean {
        nestedScrollBy(0, 1)
        return true
    }

    /**
     * Moves one view height per step, for example 1920 px on a 1920 px tall view. It returns false
     * when the current page is already the last one.
     */
    override fun scrollToNext(smooth: Boolean): Boolean {
        if (currentPosition< itemCount-1){
            if (smooth) smoothScrollBy(0,measuredHeight,null)
            else scrollBy(0,measuredHeight)
            return true
        }

        return false
    }

    /**
     * Unlike scrollToNext, this always scrolls smoothly.
     */
    override fun scrollToPrevious(): Boolean {
        if (currentPosition > 0){
            smoothScrollBy(0,-measuredHeight,null)
            return true

        }else return false
    }

    override fun onOverScrollUpdate(decor: IOverScrollDecor, offset: Float) {
        this.mOverScrollFactor = offset
        if (mOverScrollListener != null) {
            // Listeners get the absolute whole-pixel offset: -95.6 is truncated to -95 and
            // reported as 95.
            mOverScrollListener!!.onOverScrollFlying(abs(offset.toInt()))
        }
    }

    override fun onOverScrollStateChange(decor: IOverScrollDecor, oldState: Int, newState: Int) {
        // States: 0 idle, 1 drag at start side, 2 drag at end side, 3 bounce back
        when (newState) {
            OverScrollBounceEffectDecoratorBase.STATE_IDLE -> if (mOverScrollListener != null) mOverScrollListener!!.onOverScrollFinished()
            // A bounce-back counts only after a drag at either end. For example, an offset of 50
            // just finishes, while 120 after an end-side drag reports onOverScrolled(3).
            OverScrollBounceEffectDecoratorBase.STATE_BOUNCE_BACK -> if ((oldState == OverScrollBounceEffectDecoratorBase.STATE_DRAG_START_SIDE
                        || oldState == OverScrollBounceEffectDecoratorBase.STATE_DRAG_END_SIDE) && mOverScrollListener != null
            ) {
                if (abs(mOverScrollFactor) < 80) {
                    mOverScrollListener!!.onOverScrollFinished()
                } else mOverScrollListener!!.onOverScrolled(mOverScrollDirection)
            }
            OverScrollBounceEffectDecoratorBase.STATE_DRAG_START_SIDE -> {
                mOverScrollFactor = 0f
                mOverScrollDirection = when {
                    isVertical -> 2
                    else -> 0
                }
                if (mOverScrollListener != null) {
                    mOverScrollListener!!.onOverScrollStarted(mOverScrollDirection)
                }
            }
            OverScrollBounceEffectDecoratorBase.STATE_DRAG_END_SIDE -> {
                mOverScrollFactor = 0f
                mOverScrollDirection = when {
                    isVertical -> 3
                    else -> 1
                }
                if (mOverScrollListener != null) {
                    mOverScrollListener!!.onOverScrollStarted(mOverScrollDirection)
                }
            }
        }
    }

    override fun setOnOverScrollListener(listener: OnOverScrollListener) {
        mOverScrollListener = listener
    }

    /**
     * Forwards with type 0, the touch scroll type.
     */
    override fun startNestedScroll(axes: Int): Boolean {
        return startNestedScroll(axes, 0)
    }

    /**
     * Accepts nested scrolling whenever any child is attached and asks no parent.
     */
    override fun startNestedScroll(axes: Int, type: Int): Boolean {
        return when (childCount) {
            0 -> false
            else -> true
        }
    }

    /**
     * Forwards with type 0, the touch scroll type.
     */
    override fun dispatchNestedPreScroll(dx: Int, dy: Int, consumed: IntArray?, offsetInWindow: IntArray?): Boolean {
        return dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, 0)
    }

    /**
     * Scrolling down offers dy to the first child. Only the part past the gap down to the second
     * child's top reaches that second child: with dy 100, a first child taking 30 and a second top
     * of 50, the second gets 20. If its top is 80, the remainder is -10 and it gets nothing.
     * Scrolling up mirrors this with the last two children and the gap between the second-to-last
     * child's bottom and the view height.
     */
    override fun dispatchNestedPreScroll(dx: Int, dy: Int, consumed: IntArray?, offsetInWindow: IntArray?, type: Int): Boolean {
        val dispatch: Int
        if (childCount != 0) {

            dispatch = when {
                dy > 0 -> {
                        // Every attached child is assumed to be a WebtoonFrameLayout; any other
                        // view type throws a ClassCastException here.
                        val firstChild = getChildAt(0) as WebtoonFrameLayout
                        val firstChildDispatch = firstChild.dispatchVerticalScroll(dy)
                        if (firstChildDispatch < dy && childCount > 1) {
                            val secondChild = getChildAt(1) as WebtoonFrameLayout
                            val remaining = dy - firstChildDispatch - secondChild.top
                            firstChildDispatch + (if (remaining > 0) secondChild.dispatchVerticalScroll(remaining) else 0)
                    } else firstChildDispatch
                }
                dy < 0 -> {
                    val firstChild = getChildAt(childCount-1) as WebtoonFrameLayout
                    val firstChildDispatch = firstChild.dispatchVerticalScroll(dy)
                    if (firstChildDispatch > dy && childCount > 1) {
                        val secondChild = getChildAt(childCount-2) as WebtoonFrameLayout
                        // Example: dy -100, last child takes -30, height 1920, next bottom 1880,
                        // so the remainder is -70 + 40 = -30.
                        val remaining = (dy - firstChildDispatch) + (height - secondChild.bottom)
                        firstChildDispatch + if (remaining < 0) secondChild.dispatchVerticalScroll(remaining) else 0
                    } else firstChildDispatch
                }
                else -> 0
            }
        } else dispatch = 0
        if (consumed != null) {
            // No horizontal scroll is ever reported as consumed.
            consumed[0] = 0
            consumed[1] = dispatch
        }

        if (onPageScrollListeners.isNotEmpty()) {
            // Probes the view center; when that point falls on no page, the result is NO_POSITION
            // and no listener is called.
            val child = findChildViewUnder(width / 2f, height / 2f)
            val position =  if (child == null) RecyclerView.NO_POSITION else getChildAdapterPosition(child)
            for (listener in onPageScrollListeners) {
                if (position != RecyclerView.NO_POSITION && position != listener.lastPosition) {
                    listener.lastPosition = position
                    listener.onPageChanged(this, position)
                }
            }
        }

        // Reports the pre-scroll as handled when the pages took some of it, or when there was no
        // vertical movement.
        return dispatch != 0 || dy == 0
    }



    /**
     * Subclasses override only what they need; lastPosition starts as NO_POSITION, so the first
     * page found always counts as a change.
     */
    abstract class OnPageScrollListener {
        open fun onPageChanged(recyclerView: WebtoonReader2, position: Int) {}
        var lastPosition: Int = RecyclerView.NO_POSITION
    }


}

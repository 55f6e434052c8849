/*
 * Turns raw touch events into reader actions. The reader passes each event to dispatchTouchEvent,
 * which feeds a GestureDetector that calls back into this class. The shared isDispatching flag is
 * set on each ACTION_DOWN and cleared by a double tap, so the rest of that gesture is ignored. A
 * confirmed single tap inside the screen grid toggles the menu panel when the listener allows menu
 * touches.
 */
package org.ralnerel.mangareader.feature.read.reader

import android.view.GestureDetector
import android.view.MotionEvent
import kotlin.math.roundToInt
import org.ralnerel.mangareader.feature.read.ReadActivity2

class TapGridDispatcher(context: ReadActivity2,val listener: ReadActivity2) : GestureDetector.SimpleOnGestureListener() {
    // Maps a screen point onto a 3x3 grid of tap areas
    fun getArea(x: Float, y: Float): TapGridArea? {
        val pointX = (2f * x / width).roundToInt()
        val pointY = (2f * y / height).roundToInt()
        return when (pointX) {
            0 -> when (pointY) {
                0 -> TapGridArea.TOP_LEFT
                1 -> TapGridArea.CENTER_LEFT
                2 -> TapGridArea.BOTTOM_LEFT
                else -> null
            }
            1 -> when (pointY) {
                0 -> TapGridArea.TOP_CENTER
                1 -> TapGridArea.CENTER
                2 -> TapGridArea.BOTTOM_CENTER
                else -> null
            }
            2 -> when (pointY) {
                0 -> TapGridArea.TOP_RIGHT
                1 -> TapGridArea.CENTER_RIGHT
                2 -> TapGridArea.BOTTOM_RIGHT
                else -> null
            }
            else -> null
        }
    }

    private val detector = GestureDetector(context,this)
    private val width = context.resources.displayMetrics.widthPixels
    private val height = context.resources.displayMetrics.heightPixels

    var isDispatching = false

    /**
     * The reader feeds every touch event here; each new gesture turns dispatching back on.
     */
    fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) isDispatching = true
        return detector.onTouchEvent(ev)
    }

    /**
     * This block must stay below the detector declaration, because property initializers and init
     * blocks run in source order.
     */
    init {
        detector.apply {
            setIsLongpressEnabled(true)
            setOnDoubleTapListener(this@TapGridDispatcher)
        }
    }

    /**
     * Clearing the flag makes the single-tap and long-press handlers ignore the rest of this
     * gesture until the next ACTION_DOWN.
     */
    override fun onDoubleTapEvent(e: MotionEvent): Boolean {
        isDispatching = false
        return super.onDoubleTapEvent(e)
    }

    override fun onLongPress(e: MotionEvent) {
        if (!isDispatching) {
            return
        }
        getArea(e.rawX, e.rawY)?.let {
        }
    }

    /**
     * The grid area is only checked for null. Any area inside the grid toggles the menu, and a tap
     * outside it reports the event as unhandled.
     */
    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        if (!isDispatching) {
            return true
        }
        getArea(e.rawX, e.rawY) ?: return false
        if (listener.menuTouchEnable) {
            with(listener.mMenuPanel) {
                if (mVisible) hide() else show()
            }
        }
        return true
    }

    interface OnGridTouchListener
}

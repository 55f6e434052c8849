/*
 * Draws a ring cut into equal arcs, one per colour in items, clockwise from twelve o'clock;
 * assigning items redraws the view.
 */
package org.ralnerel.mangareader.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** A ring with one equal slice per colour of [items]. */
class PieChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val bounds = RectF()

    var items: List<Int> = emptyList()
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // An empty list draws nothing, so the sweep below never divides by zero.
        if (items.isEmpty()) {
            return
        }
        val size = minOf(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom).toFloat()
        val stroke = size / 5f
        paint.strokeWidth = stroke
        // The stroke is centred on the arc's path, so the oval is inset by half a stroke on each
        // side; a 100 px square gives stroke 20 and an oval from 10 to 90.
        val left = paddingLeft + (width - paddingLeft - paddingRight - size) / 2f + stroke / 2f
        val top = paddingTop + (height - paddingTop - paddingBottom - size) / 2f + stroke / 2f
        bounds.set(left, top, left + size - stroke, top + size - stroke)
        val sweep = 360f / items.size
        items.forEachIndexed { index, color ->
            paint.color = color
            // -90 degrees is the top; with 4 colours each sweep is 90, so index 2 starts at 90,
            // the bottom.
            canvas.drawArc(bounds, -90f + index * sweep, sweep, false, paint)
        }
    }
}

/*
 * Draws the segments left to right (or right to left in an RTL layout) inside the padding, each
 * starting where the previous one ended and clipped at the content's end; setSegments swaps the
 * list and asks for a redraw.
 */
package org.ralnerel.mangareader.feature.settings.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A horizontal bar split into coloured segments, each as wide as its share (0..1) of the bar;
 * the rest of the bar stays empty.
 */
class SegmentedBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    /**
     * percent is a fraction; values outside 0..1 are clamped when drawn.
     */
    class Segment(val percent: Float, val color: Int)

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private var segments: List<Segment> = emptyList()

    fun setSegments(segments: List<Segment>) {
        this.segments = segments
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val width = (width - paddingLeft - paddingRight).toFloat()
        val top = paddingTop.toFloat()
        val bottom = (height - paddingBottom).toFloat()
        val rtl = layoutDirection == LAYOUT_DIRECTION_RTL
        var offset = 0f
        for (segment in segments) {
            // With a 200 px content width and shares 0.5, 0.3, 0.4, the spans are 0–100, 100–160
            // and 160–200; the third is cut from 80 to 40 px.
            val size = width * segment.percent.coerceIn(0f, 1f)
            if (size <= 0f) continue
            paint.color = segment.color
            val start = (offset).coerceAtMost(width)
            val end = (offset + size).coerceAtMost(width)
            if (rtl) {
                // Mirrored about the content box, so the first segment sits at the right edge.
                canvas.drawRect(paddingLeft + width - end, top, paddingLeft + width - start, bottom, paint)
            } else {
                canvas.drawRect(paddingLeft + start, top, paddingLeft + end, bottom, paint)
            }
            offset = end
        }
    }
}

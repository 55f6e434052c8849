/*
 * Draws a horizontal progress bar with its percent label. setPercent clamps the value to 0..1 and
 * requests a redraw. onDraw measures the label and places it after an 8dp gap beside a 4dp bar
 * centred vertically, swapping the two sides in right-to-left layouts. The full track is drawn
 * first and the filled part over it, reusing one rect.
 */
package org.ralnerel.mangareader.feature.preview.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.utils.LayoutUtils

/**
 * How much of the manga was read: a bar filled to the fraction set by setPercent (0..1), with the
 * percent written beside it.
 */
class ReadingProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private var mPercent = 0f
    private val mRect = RectF()
    private val mTrackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x40808080 }
    private val mProgressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = LayoutUtils.getAttrColor(context, R.attr.colorPrimary)
    }
    private val mTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = mProgressPaint.color
        textSize = 12f * resources.displayMetrics.scaledDensity
    }

    fun setPercent(percent: Float) {
        mPercent = percent.coerceIn(0f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Rounded to a whole percent: 0.456 shows "46%".
        val text = "${Math.round(mPercent * 100)}%"
        val textWidth = mTextPaint.measureText(text)
        val gap = 8f * resources.displayMetrics.density
        val barHeight = 4f * resources.displayMetrics.density
        // The bar takes what is left after padding, label and gap. For example, width 300 with no
        // padding, a 30px label and a 24px gap gives 246, filled to 123 at 0.5. The result is
        // never negative on narrow views.
        val barWidth = (width - paddingLeft - paddingRight - textWidth - gap).coerceAtLeast(0f)
        val rtl = layoutDirection == LAYOUT_DIRECTION_RTL
        val barStart = if (rtl) paddingLeft + textWidth + gap else paddingLeft.toFloat()
        val top = (height - barHeight) / 2f
        mRect.set(barStart, top, barStart + barWidth, top + barHeight)
        canvas.drawRoundRect(mRect, barHeight / 2, barHeight / 2, mTrackPaint)
        val filled = barWidth * mPercent
        // The same rect is cut down to the filled part. In RTL it keeps its right edge and fills
        // leftward.
        if (rtl) mRect.left = mRect.right - filled else mRect.right = mRect.left + filled
        canvas.drawRoundRect(mRect, barHeight / 2, barHeight / 2, mProgressPaint)
        val textX = if (rtl) paddingLeft.toFloat() else barStart + barWidth + gap
        // Centres the text on the midline. Ascent is negative, so this moves the baseline down by
        // half the text's height.
        val textY = height / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f
        canvas.drawText(text, textX, textY, mTextPaint)
    }
}

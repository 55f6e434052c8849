/*
 * Applies a vertical scroll to the contained WebtoonImageView by recentering it at its minimum
 * scale. It returns how far the view actually scrolled, so a caller can pass on the part of dy
 * that was not used.
 */
package org.ralnerel.mangareader.feature.read.reader.webtoon

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.widget.FrameLayout
import org.ralnerel.mangareader.R

class WebtoonFrameLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet?,
        @Suppress("UNUSED_PARAMETER") defStyle: Int = 0
) : FrameLayout(context, attrs, 0) {

    val target: WebtoonImageView by lazy {
        findViewById(R.id.imageView)
    }

    fun dispatchVerticalScroll(dy: Int): Int = if (dy == 0) {
        0
    } else with(target) {
        val scrollBefore = scroll
        if (scrollRange == 0) {
            Unit
        } else {
            // Clamping to 0..scrollRange stops the image from being moved past either end. For
            // example, scrollPos 950 plus dy 100 with range 1000 becomes 1000.
            scrollPos = (scrollPos + dy).coerceIn(0, scrollRange)
            // This converts the visible window's middle from view pixels to source pixels. With
            // scrollPos 100, height 1000 and minScale 0.5, the center y is (100 + 500) / 0.5 =
            // 1200.
            val newCenter = PointF(sWidth / 2f, (scrollPos + height/ 2f) / minScale)
            setScaleAndCenter(minScale, newCenter)
        }
        target.scroll - scrollBefore
    }

}

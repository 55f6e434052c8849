package org.ralnerel.mangareader.feature.read.reader.webtoon

import android.content.Context
import android.util.AttributeSet
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import kotlin.math.max

/**
 * A page of the strip: once the image is known the view is as tall as the image at the view's
 * width; until then it takes a screen height. scroll, scrollPos and scrollRange describe the
 * vertical pan of the image inside the view at the minimum scale (used by WebtoonFrameLayout).
 */
class WebtoonImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SubsamplingScaleImageView(context, attrs) {

    /** The pan position the strip last asked for, 0..scrollRange. */
    var scrollPos = 0

    /** How far the image is panned down now, in view pixels. */
    val scroll: Int
        get() {
            val center = center ?: return 0
            return max(0, (center.y * scale - height / 2f).toInt())
        }

    /** How far the image can be panned at the minimum scale, in view pixels. */
    val scrollRange: Int
        get() = if (!isReady) 0 else max(0, (sHeight * minScale - height).toInt())

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        if (width > 0 && sWidth > 0 && sHeight > 0) {
            setMeasuredDimension(width, (width.toLong() * sHeight / sWidth).toInt())
        } else {
            setMeasuredDimension(width, resources.displayMetrics.heightPixels)
        }
    }

    override fun onReady() {
        super.onReady()
        requestLayout()
    }

    override fun recycle() {
        super.recycle()
        scrollPos = 0
    }
}

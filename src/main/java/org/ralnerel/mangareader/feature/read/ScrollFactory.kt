package org.ralnerel.mangareader.feature.read

import org.ralnerel.mangareader.feature.read.reader.webtoon.WebtoonReader2

/**
 * Auto-scroll of the reader: while enabled and resumed (the menu hidden, the screen in front) it
 * moves the pages a pixel each frame.
 */
class ScrollFactory(private val reader: WebtoonReader2) : Runnable {

    var isEnabled = false
        set(value) {
            field = value
            schedule()
        }

    var isResumed = true
        set(value) {
            field = value
            schedule()
        }

    private fun schedule() {
        reader.removeCallbacks(this)
        if (isEnabled && isResumed) reader.postOnAnimation(this)
    }

    override fun run() {
        if (isEnabled && isResumed) {
            reader.scrollBy()
            reader.postOnAnimation(this)
        }
    }
}

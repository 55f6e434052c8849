package org.ralnerel.mangareader.feature.read

import android.view.View
import org.ralnerel.mangareader.feature.read.reader.MangaReader

/**
 * Auto-scroll of the reader: while enabled and resumed (the menu hidden, the screen in front) it
 * moves the pages a pixel each frame.
 */
class ScrollFactory(private val reader: MangaReader, private val view: View) : Runnable {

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
        view.removeCallbacks(this)
        if (isEnabled && isResumed) view.postOnAnimation(this)
    }

    override fun run() {
        if (isEnabled && isResumed) {
            reader.scrollBy()
            view.postOnAnimation(this)
        }
    }
}

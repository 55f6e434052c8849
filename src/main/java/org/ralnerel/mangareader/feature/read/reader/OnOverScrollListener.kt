package org.ralnerel.mangareader.feature.read.reader

/**
 * Pulls past the first or last page. Directions: 2 is the top (start) side, 3 the bottom (end)
 * side.
 */
interface OnOverScrollListener {
    fun onOverScrollStarted(direction: Int)
    fun onOverScrollFlying(factor: Int)
    fun onOverScrollFinished()
    fun onOverScrolled(direction: Int)
}

package org.ralnerel.mangareader.feature.read.reader

/**
 * The nine cells of the 3x3 grid that TapGridDispatcher maps a tap onto.
 */
enum class TapGridArea {
    TOP_LEFT,
    CENTER_LEFT,
    BOTTOM_LEFT,
    TOP_CENTER,
    CENTER,
    BOTTOM_CENTER,
    TOP_RIGHT,
    CENTER_RIGHT,
    BOTTOM_RIGHT
}

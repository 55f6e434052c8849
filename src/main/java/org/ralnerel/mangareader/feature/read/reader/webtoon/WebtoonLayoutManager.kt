package org.ralnerel.mangareader.feature.read.reader.webtoon

import androidx.recyclerview.widget.LinearLayoutManager

/**
 * The linear layout of the webtoon strip. LinearLayoutManager does not use its context argument,
 * so none is taken.
 */
open class WebtoonLayoutManager(orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(null, orientation, reverseLayout)

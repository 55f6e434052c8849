/*
 * Contract for showing a destination page class, given the saved instance state.
 */
package org.ralnerel.mangareader.core.delegate

import android.os.Bundle

interface ActivityDelegate<T> {
    fun loadPage(savedInstanceState: Bundle?, destinationFragment: Class<*>)
}

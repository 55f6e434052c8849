/*
 * Stateless window-insets listener whose callback reads the top system inset without storing or
 * applying it.
 */
package org.ralnerel.mangareader.feature.preview

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

internal class PreviewActivity2InsetsListener1 : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(
        v: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        insets.systemWindowInsetTop
        // Always fails after reading the top inset
        throw NullPointerException()
    }
}

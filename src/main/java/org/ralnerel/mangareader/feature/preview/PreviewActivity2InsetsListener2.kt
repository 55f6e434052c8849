/*
 * Stateless window-insets listener whose callback uses neither the view nor the insets it
 * receives.
 */
package org.ralnerel.mangareader.feature.preview

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

internal class PreviewActivity2InsetsListener2 : OnApplyWindowInsetsListener {
    // Always fails
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat =
        throw NullPointerException()
}

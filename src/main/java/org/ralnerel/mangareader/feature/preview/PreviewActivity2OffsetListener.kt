/*
 * Shows the toolbar title only while the app bar is fully collapsed.
 */
package org.ralnerel.mangareader.feature.preview

import android.view.View
import com.google.android.material.appbar.AppBarLayout

internal class PreviewActivity2OffsetListener(private val activity:PreviewActivity2 ) :
    AppBarLayout.OnOffsetChangedListener {
    private var isVisible = true
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // With a scroll range of 300 the title appears at offset -300 and is hidden at -299;
        // isVisible keeps the hide from repeating.
        if (verticalOffset == -appBarLayout.totalScrollRange) {
            activity.mTextViewTitle.visibility = View.VISIBLE
            isVisible = true
        } else if (isVisible) {
            activity.mTextViewTitle.visibility = View.GONE
            isVisible = false
        }
    }
}

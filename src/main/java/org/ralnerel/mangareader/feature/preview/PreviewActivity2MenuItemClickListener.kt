/*
 * Forwards toolbar menu clicks to the activity's options-menu handler, whose boolean result tells
 * the toolbar whether the click was handled.
 */
package org.ralnerel.mangareader.feature.preview

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar

internal class PreviewActivity2MenuItemClickListener(
        private val activity: PreviewActivity2 ) : Toolbar.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        return activity.onOptionsItemSelected(item)
    }

}

/*
 * Click handler that opens the reader's menu panel from any clicked view.
 */
package org.ralnerel.mangareader.feature.read

import android.view.View

internal class MenuClickListener(val activity: ReadActivity2):View.OnClickListener {
    override fun onClick(v: View) {
        activity.mMenuPanel.show()
    }
}

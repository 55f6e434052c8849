/*
 * Refreshes the reader's menu panel whenever the observed favourite info changes, even when it
 * becomes null.
 */
package org.ralnerel.mangareader.feature.read

import androidx.lifecycle.Observer

import org.ralnerel.mangareader.core.db.entity.FavouriteInfo

internal class FavouriteInfoObserver(val activity:ReadActivity2):Observer<FavouriteInfo?> {
    override fun onChanged(info: FavouriteInfo?) {
        activity.mMenuPanel.updateMenu()
    }

}

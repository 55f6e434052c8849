/*
 * Observes live data for the preview screen; depending on its action it applies reading history to
 * the progress view, chapter list and pager, or syncs the favourite flag and menu.
 */
package org.ralnerel.mangareader.feature.preview

import android.view.View
import androidx.lifecycle.Observer
import org.ralnerel.mangareader.core.db.entity.FavouriteInfo
import org.ralnerel.mangareader.core.db.entity.HistoryInfo

/**
 * The action selects the payload type: 0 expects HistoryInfo, any other value expects FavouriteInfo.
 * A value of the wrong type makes the cast throw.
 */
class PreviewActivity2Observer(private val activity: PreviewActivity2,private val action: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (action) {
            0 -> {
                val info = value as HistoryInfo?
                if (info != null) {
                    // -1 marks no progress; otherwise the percent is truncated to an integer and
                    // scaled, so 45 becomes 0.45f; the view is never hidden again here.
                    if (info.percent.toInt() != -1) {
                        activity.mReadingProgress.visibility = View.VISIBLE
                        activity.mReadingProgress.setPercent(
                            info.percent.toInt() .div(100f)
                        )
                    }
                }
                activity.mChaptersAdapter.setExtra(info)
                if (!activity.isLargeMode()) {
                    // Outside large mode, no history opens page 0 and any history opens page 1.
                    activity.mViewPager.setCurrentItem(if (info == null) 0 else 1, false)
                }
                if (activity.mChaptersAdapter.itemCount != 0) {
                    activity.mChaptersAdapter.notifyDataSetChanged()
                }
            }

            else -> {
                val info = value as FavouriteInfo?
                val inFavourites = info != null
                // The menu is rebuilt only when favourite membership actually flips.
                if (inFavourites != activity.inFav) {
                    activity.inFav = inFavourites
                    activity.invalidateMenuBar()
                }
            }
        }
    }

}

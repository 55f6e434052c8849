/*
 * Keeps the tab layout in step with the favourite category counts. For each title and count pair
 * from getTabWithCount, it reuses the tab at that position or makes a new one, fills its title and
 * subtitle, and adds only new tabs. Nothing happens while tabLayout is null.
 */
package org.ralnerel.mangareader.feature.main

import android.widget.TextView
import androidx.lifecycle.Observer
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.core.db.entity.CategoryCount
import org.ralnerel.mangareader.feature.settings.general.TopicFavouriteFragment

class TabCountObserver(private val activity: MainActivity) : Observer<Any> {
    override fun onChanged(value: Any) {
        @Suppress("UNCHECKED_CAST")
        val list = value as List<CategoryCount>
        activity.tabLayout?.run {
            activity.whenNewTabIsNotify()
            val tabWithCount = TopicFavouriteFragment.getTabWithCount(activity, list, true)
            for (i in tabWithCount.indices) {
                // Each entry must be a Pair, and any other type throws. The first part becomes the
                // title and the second is shown through toString, so ("Reading", 3) gives subtitle
                // "3".
                val (key, value) = tabWithCount[i] as Pair<*, *>
                var tab = getTabAt(i)
                if (tab == null) {
                    tab = newTab()
                }
                var customView = tab.customView
                if (customView == null) {
                    customView = activity.layoutInflater.inflate(R.layout.item_tab_subtitle, null)
                    // Also refreshes the tab's view when it exists
                    tab.setCustomView(customView)
                }
                val textSubtitle = customView.findViewById<TextView>(R.id.textSubtitle)!!
                val textTitle = customView.findViewById<TextView>(R.id.textTitle)!!
                textTitle.text = key as CharSequence?
                textSubtitle.text = value.toString()
                // Only positions that have no tab yet are added. The first tab added to an empty
                // layout is selected.
                if (getTabAt(i) == null) {
                    addTab(tab, tabCount == 0)
                }
            }
        }
    }
}

/*
 * Ties the drawer layout to the toolbar's navigation toggle with open and close accessibility
 * strings. Each time the drawer finishes closing or opening, the activity is told to rebuild its
 * options menu.
 */
package org.ralnerel.mangareader.feature.main

import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.appbar.MaterialToolbar
import org.ralnerel.mangareader.R

/**
 * activity is kept for menu invalidation, while toggleActivity is what the base toggle is built
 * with; both are MainActivity.
 */
class MainDrawerToggle(
    private val activity: MainActivity,
    toggleActivity: MainActivity,
    layout: DrawerLayout,
    toolbar: MaterialToolbar
) : ActionBarDrawerToggle(
    toggleActivity,
    layout,
    toolbar,
    R.string.drawer_open,
    R.string.drawer_close,
) {
    override fun onDrawerClosed(drawerView: View) {
        // Resets the indicator position and the open-drawer description
        super.onDrawerClosed(drawerView)
        // Invalidating makes the activity rebuild its options menu, so menu items can follow the
        // drawer state.
        activity.invalidateOptionsMenu()
    }

    override fun onDrawerOpened(drawerView: View) {
        // Sets the indicator position and the close-drawer description
        super.onDrawerOpened(drawerView)
        activity.invalidateOptionsMenu()
    }
}

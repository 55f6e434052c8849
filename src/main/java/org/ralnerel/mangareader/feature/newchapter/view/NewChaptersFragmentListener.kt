/*
 * Adapts a swipe-to-refresh gesture and toolbar item clicks to the fragment. A refresh reruns its
 * load, and each item click goes to onOptionsItemSelected.
 */
package org.ralnerel.mangareader.feature.newchapter.view

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class NewChaptersFragmentListener(private val fragment: NewChaptersFragment) : SwipeRefreshLayout.OnRefreshListener, Toolbar.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        return fragment.onOptionsItemSelected(item!!)
    }

    override fun onRefresh() {
        fragment.reload()
    }

}

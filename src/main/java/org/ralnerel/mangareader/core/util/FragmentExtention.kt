package org.ralnerel.mangareader.core.util

import com.google.android.material.appbar.MaterialToolbar

import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.core.fragment.BaseFragment

/**
 * Sets title, back icon and navigation handler (default onBackPressed); configure, if given, runs
 * last for extra setup.
 */
fun BaseFragment.initToolbar(
    toolbar: MaterialToolbar,
    title: String?,
    navigationOnClickListener: () -> Unit = { onBackPressed() },
    configure: ((MaterialToolbar) -> Unit)? = null
){
    toolbar.title = title
    toolbar.setNavigationOnClickListener { navigationOnClickListener() }
    toolbar.setNavigationIcon(R.drawable.ic_back)
    if(configure != null)
        configure(toolbar)
}

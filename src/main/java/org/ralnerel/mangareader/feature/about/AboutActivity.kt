/*
 * Hosts the about screen. It inflates the shared host layout, then passes the saved state and the
 * fragment class to the activity delegate, which shows the page.
 */
package org.ralnerel.mangareader.feature.about

import android.os.Bundle
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.core.activities.BaseActivity
import org.ralnerel.mangareader.feature.about.view.AboutFragment

class AboutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_host)
        activityDelegate.loadPage(savedInstanceState, AboutFragment::class.java)
    }
}

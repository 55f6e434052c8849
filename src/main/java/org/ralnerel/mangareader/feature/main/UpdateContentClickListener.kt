/*
 * Reloads the main list content through the activity each time the attached view is clicked.
 */
package org.ralnerel.mangareader.feature.main

import android.view.View

class UpdateContentClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.updateContent()
    }
}

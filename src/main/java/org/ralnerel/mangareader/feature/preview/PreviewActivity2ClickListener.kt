/*
 * Restarts loading on click: it builds a new LoadTask wired to the activity's error resolver and
 * snackbar, registers and starts it, then blanks the chapters holder text.
 */
package org.ralnerel.mangareader.feature.preview

import android.view.View

internal class PreviewActivity2ClickListener( private val activity: PreviewActivity2) :
    View.OnClickListener {
    override fun onClick(v: View) {
        PreviewActivity2.LoadTask(activity).apply {
            this.exceptionResolver = activity.exceptionResolver
            this.snack = activity.snack
            activity.registerLoaderTask(this)
            start()
        }
        activity.mTextViewChaptersHolder.text = ""
    }
}

/*
 * Passes an existing picked archive to the activity's CBZ import setup. A null or missing file
 * only shows a long error toast.
 */
package org.ralnerel.mangareader.feature.main

import android.widget.Toast
import java.io.File
import org.ralnerel.mangareader.R

class CbzPickCallback(private val activity: MainActivity) : (File?) -> Unit {
    override fun invoke(file: File?) {
        if (file != null && file.exists()) activity.setupHandleCbzImport(file) else Toast.makeText(
            activity, R.string.unknown_error_occurred, Toast.LENGTH_LONG
        ).show()
    }
}

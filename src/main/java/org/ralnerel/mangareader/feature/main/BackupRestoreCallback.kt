/*
 * Handles the file chosen for restoring a backup. An existing file is passed to BackupRestoreUtil
 * to restore, and a null or missing file only shows a long error toast.
 */
package org.ralnerel.mangareader.feature.main

import android.widget.Toast
import java.io.File
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.utils.BackupRestoreUtil

class BackupRestoreCallback(private val activity: MainActivity) : (File?) -> Unit {
    override fun invoke(file: File?) {
        if (file != null && file.exists()) {
            BackupRestoreUtil(activity).restore(file)
        } else {
            Toast.makeText(
                activity,
                R.string.unknown_error_occurred,
                Toast.LENGTH_LONG
            ).show()
        }
    }
}

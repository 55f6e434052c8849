/*
 * On confirm, writes true under the given key, dismisses the dialog and clears the activity's
 * isDialogRunning flag.
 */
package org.ralnerel.mangareader.feature.main

import android.content.DialogInterface
import android.content.SharedPreferences
import androidx.core.content.edit

class PreferenceConfirmListener(private val activity: MainActivity, private val sharedPreferences: SharedPreferences, private val key: String) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The androidx edit extension applies the change asynchronously unless commit is
        // requested.
        sharedPreferences.edit { putBoolean(key, true) }

        dialog.dismiss()
        activity.isDialogRunning = false
    }
}

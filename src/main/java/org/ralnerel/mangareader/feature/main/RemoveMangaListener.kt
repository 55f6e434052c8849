/*
 * On confirm, shows a progress dialog while the activity's provider removes the given ids. The
 * dialog is then dismissed and the content reloaded.
 */
package org.ralnerel.mangareader.feature.main

import android.app.ProgressDialog
import android.content.DialogInterface

class RemoveMangaListener(private val activity: MainActivity, private val ids: LongArray) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val progressDialog = ProgressDialog(activity).apply { show() }
        // Both steps run in the removal callback, so the progress dialog stays up until removal
        // reports back.
        activity.mProvider.remove(ids) {
            progressDialog.dismiss()
            activity.updateContent()
        }
    }
}

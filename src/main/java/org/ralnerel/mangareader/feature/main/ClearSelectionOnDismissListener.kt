/*
 * Clears the list adapter's choice selection whenever the dialog is dismissed, whichever button or
 * action closed it.
 */
package org.ralnerel.mangareader.feature.main

import android.content.DialogInterface

class ClearSelectionOnDismissListener(private val activity: MainActivity) :
    DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        activity.mListLoader.mAdapter.mChoiceController.clearSelection()
    }
}

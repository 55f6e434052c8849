/*
 * Dialog button handler that cancels the dialog, whichever button was pressed.
 */
package org.ralnerel.mangareader.feature.read

import android.content.DialogInterface

class CancelDialogListener():DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}

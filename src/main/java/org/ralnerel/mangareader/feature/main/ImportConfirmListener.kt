/*
 * On confirm, starts ImportService with every extra of the received data intent plus the import
 * action.
 */
package org.ralnerel.mangareader.feature.main

import android.content.DialogInterface
import android.content.Intent
import org.ralnerel.mangareader.services.ImportService

class ImportConfirmListener(private val activity: MainActivity, private val data: Intent) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The action extra is put after putExtras, so it replaces any "action" extra the data
        // intent carried.
        activity.startService(
            Intent(activity, ImportService::class.java).putExtras(data)
                .putExtra("action", ImportService.ACTION_IMPORT)
        )
    }
}

/*
 * Stores the index of the tapped dialog choice in the shared array's first slot, where
 * FavouritesDialogListener reads it.
 */
package org.ralnerel.mangareader.feature.main

import android.content.DialogInterface

class ChoiceSelectionListener(private val selected: IntArray) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        selected[0] = which
    }
}

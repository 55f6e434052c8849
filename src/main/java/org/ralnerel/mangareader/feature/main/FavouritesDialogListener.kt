/*
 * On confirm, runs the favourites task for the given manga ids with the choice index held in
 * selected[0], then refreshes the list.
 */
package org.ralnerel.mangareader.feature.main

import android.content.DialogInterface
import org.ralnerel.mangareader.providers.FavouritesProvider

class FavouritesDialogListener(
    private val activity: MainActivity,
    private val ids: LongArray,
    private val selected: IntArray,
) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val instance = FavouritesProvider.getInstance(activity)
        // selected[0] is read only at click time, so it holds the last choice tapped before
        // confirming.
        instance.databaseExecuteHelper.execute(instance.favouritesTask(ids = ids, selected[0]))
        activity.updateContent()

    }
}

package org.ralnerel.mangareader.feature.preview.dialog

import android.content.Context
import android.content.DialogInterface
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.feature.settings.general.TopicFavouriteFragment

/**
 * The favourites categories to put a manga in. An item's position is its category id: 0 is "all"
 * (no category), then the user's categories from 1. When the manga is already a favourite the
 * neutral button removes it.
 */
object FavouritesCategoryDialog {

    /** The category names, "all" first, so that a name's position is its category id. */
    fun categoryNames(context: Context): Array<String> =
        TopicFavouriteFragment.getTabWithCount(context, emptyList(), true)
            .map { it.first }.toTypedArray()

    fun show(context: Context, inFav: Boolean, listener: DialogInterface.OnClickListener) {
        val builder = MaterialAlertDialogBuilder(context)
            .setTitle(R.string.action_favourite)
            .setItems(categoryNames(context), listener)
            .setNegativeButton(R.string.cancel, null)
        if (inFav) {
            builder.setNeutralButton(R.string.action_favourite_remove, listener)
        }
        builder.show()
    }
}

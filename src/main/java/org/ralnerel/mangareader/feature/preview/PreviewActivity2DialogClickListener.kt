/*
 * Handles clicks from a favourites dialog for the activity's manga. The neutral button removes it,
 * and any other click reports it as added; each path ends with a change event and a snackbar.
 */
package org.ralnerel.mangareader.feature.preview

import android.content.DialogInterface
import com.google.android.material.snackbar.Snackbar
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.providers.NewChaptersProvider
import org.ralnerel.mangareader.utils.ChangesObserver

class PreviewActivity2DialogClickListener( private val activity:PreviewActivity2) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when(which) {
            DialogInterface.BUTTON_NEUTRAL -> {
                activity.viewModel.removeFromFavorites(activity.mManga)
                ChangesObserver.instance.emitOnFavouritesChanged(activity.mManga, -1)
                Snackbar.make(activity.mViewPager, R.string. favourite_deleted, Snackbar.LENGTH_SHORT).show()
            }

            else -> {
                // Any other which value, such as a list item index, resets the new-chapter counter
                // to the current chapter count and is passed on unchanged to observers.
                NewChaptersProvider.getInstance(activity)
                    .clearCounter(activity.mManga.id, activity.mManga.chapters.size)
                ChangesObserver.instance.emitOnFavouritesChanged(activity.mManga, which)
                Snackbar.make(activity.mViewPager, R.string. added_to_favourites, Snackbar.LENGTH_SHORT).show()
            }

        }
    }

}

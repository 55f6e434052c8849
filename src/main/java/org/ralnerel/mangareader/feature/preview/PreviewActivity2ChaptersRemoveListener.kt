/*
 * Handles the chapter-removal dialog's callback for the manga shown by PreviewActivity2. A null id
 * array deletes the whole manga locally, while an array deletes just those chapters and then
 * reloads the screen. Both paths act inside asynchronous callbacks and read the activity's current
 * mManga when they run.
 */
package org.ralnerel.mangareader.feature.preview

import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.feature.preview.dialog.ChaptersSelectDialog
import org.ralnerel.mangareader.providers.LocalMangaProvider
import org.ralnerel.mangareader.utils.ChangesObserver
import org.ralnerel.mangareader.utils.MangaStore
import com.google.android.material.snackbar.Snackbar

internal class PreviewActivity2ChaptersRemoveListener( private val activity: PreviewActivity2) :
    ChaptersSelectDialog.OnChaptersRemoveListener {
    override fun onChaptersRemove(ids: LongArray?) {
        // Null is the whole-manga case; an empty array still takes the chapter path.
        if (ids == null) {
            LocalMangaProvider.getInstance(activity).remove(longArrayOf(activity.mManga.id.toLong())) {
                val mangaId = activity.mManga.id
                // Each registered listener hears the change before the activity closes.
                for (listener in ChangesObserver.instance.mListeners) {
                    listener.onLocalChanged(mangaId)
                }
                activity.finish()
            }
        } else {
            MangaStore.getInstance(activity).removeChaptersAsync(ids, activity.mManga.id) {
                Snackbar.make(
                    activity.mTextViewDescription,
                    activity.getString(R.string.chapters_removed, ids.size),
                    Snackbar.LENGTH_SHORT
                ).show()
                PreviewActivity2.LoadTask(activity).apply {
                    this.exceptionResolver = activity.exceptionResolver
                    this.snack = activity.snack
                    activity.registerLoaderTask(this)
                    start()
                }
            }
        }
    }
}

/*
 * On confirm, clears the reading history, then empties the shown list and reports an empty load to
 * the activity's content listener.
 */
package org.ralnerel.mangareader.feature.main

import android.content.DialogInterface
import org.ralnerel.mangareader.feature.main.domain.MangaListLoader
import org.ralnerel.mangareader.providers.HistoryProvider

class HistoryClearListener(private val activity: MainActivity) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {

        // Requires the activity's current provider to be a HistoryProvider; any other provider
        // makes this cast throw.
        val provider = activity.mProvider as HistoryProvider
        // The list is cleared and redrawn only in the completion callback, after the history task
        // has run.
        provider.databaseExecuteHelper.execute(provider.historyTask()) {
            activity.mListLoader.mList.clear()
            activity.mListLoader.mAdapter.notifyDataSetChanged()
            (activity.mListLoader.mContentLoadListener as MangaListLoader.OnContentLoadListener).onContentLoaded(true, null)
        }
    }
}

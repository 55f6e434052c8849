/*
 * Dialog button handler that starts loading a chapter again with a new load task.
 */
package org.ralnerel.mangareader.feature.read

import android.content.DialogInterface

import org.ralnerel.mangareader.items.MangaChapter

class ChapterRetryListener(
    private val task: ReadActivity2.ChapterLoadTask,
    private val activity:ReadActivity2,
    private val chapter:MangaChapter):DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface, which: Int) {
        // A new task is created and registered before it starts, and it carries over the failed
        // task's page index.
        val task = ReadActivity2.ChapterLoadTask(activity, this.task.mPageIndex)
        activity.registerLoaderTask(task)
        task.start(chapter)
    }

}

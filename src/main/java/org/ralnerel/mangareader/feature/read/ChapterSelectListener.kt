/*
 * Handles a pick in a chapter list dialog. It hides the menu panel and checks the picked index
 * against the chapter list. If the index is valid, it stores it as the current chapter and starts
 * a registered load task for that chapter from page index 0. Both branches follow the same steps
 * and differ only in which manga's chapter list they read.
 */
package org.ralnerel.mangareader.feature.read

import android.content.DialogInterface

import com.google.firebase.crashlytics.FirebaseCrashlytics

import timber.log.Timber

// fromSource selects chapters from sourceManga instead of mManga
class ChapterSelectListener(val activity: ReadActivity2, private val fromSource: Boolean):
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, chapter: Int) {
        if (fromSource) {
            activity.mMenuPanel.hide()
            // An index outside 0 until size is logged and reported to Crashlytics, and the dialog
            // stays open without loading anything; for example, index 5 with 5 chapters is
            // rejected.
            if (chapter < 0 || chapter >= activity.sourceManga.chapters.size) {
                Timber.e(
                    "Invalid chapter index selected: %d, chapters size: %d",
                    chapter,
                    activity.sourceManga.chapters.size
                )
                val e = Exception("Invalid chapter index selected: $chapter chapters size: ${activity.sourceManga.chapters.size}")
                FirebaseCrashlytics.getInstance().recordException(e)
                return
            }
            // mChapter is set before the lookup below, because the chapter is read through it.
            activity.mChapter = chapter
            val task = ReadActivity2.ChapterLoadTask(activity, 0)
            activity.registerLoaderTask(task)
            task.start(activity.sourceManga.chapters[activity.mChapter])
            dialog.dismiss()
        }else{
            activity.mMenuPanel.hide()
            if (chapter < 0 || chapter >= activity.mManga.chapters.size) {
                Timber.e(
                    "Invalid chapter index selected: %d, chapters size: %d",
                    chapter,
                    activity.mManga.chapters.size
                )
                val e = Exception("Invalid chapter index selected: $chapter chapters size: ${activity.mManga.chapters.size}")
                FirebaseCrashlytics.getInstance().recordException(e)
                return
            }
            activity.mChapter = chapter
            val task = ReadActivity2.ChapterLoadTask(activity, 0)
            activity.registerLoaderTask(task)
            task.start(activity.mManga.chapters[activity.mChapter])
            dialog.dismiss()
        }

    }
}

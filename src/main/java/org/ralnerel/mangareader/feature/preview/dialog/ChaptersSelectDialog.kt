package org.ralnerel.mangareader.feature.preview.dialog

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.items.MangaChapter

/**
 * Picks saved chapters to remove. The listener gets the ids of the picked chapters, or null when
 * all of them (or the whole manga, with the neutral button) are to go.
 */
class ChaptersSelectDialog(
    private val context: Context,
    private val chapters: List<MangaChapter>,
    private val listener: OnChaptersRemoveListener
) {

    fun show() {
        val checked = BooleanArray(chapters.size)
        val names = chapters.map { it.name ?: "" }.toTypedArray()
        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.action_remove_chapters)
            .setMultiChoiceItems(names, checked) { _, which, isChecked -> checked[which] = isChecked }
            .setPositiveButton(R.string.delete) { _, _ ->
                val ids = chapters.filterIndexed { index, _ -> checked[index] }.map { it.id.toLong() }
                when {
                    ids.isEmpty() -> Unit
                    ids.size == chapters.size -> listener.onChaptersRemove(null)
                    else -> listener.onChaptersRemove(ids.toLongArray())
                }
            }
            .setNeutralButton(R.string.action_remove_manga) { _, _ -> listener.onChaptersRemove(null) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    interface OnChaptersRemoveListener {
        fun onChaptersRemove(ids: LongArray?)
    }
}

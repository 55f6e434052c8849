/*
 * Diffs lists of MangaInfo: items match by id, and contents match on id, extra, preview and status
 * together.
 */
package org.ralnerel.mangareader.utils.diffutil

import org.ralnerel.mangareader.feature.manga.domain.MangaInfo

class MangaInfoDiffUtill(oldList: List<Any>, newList: List<Any>) : BaseDiffUtils(oldList, newList) {
    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
        return oldItem is MangaInfo && newItem is MangaInfo &&
                oldItem.id == newItem.id &&
                oldItem.extra == newItem.extra &&
                oldItem.preview == newItem.preview &&
                oldItem.status == newItem.status
    }

    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        // Replaces the class check, so a pair that is not both MangaInfo is never treated as the
        // same item.
        return oldItem is MangaInfo && newItem is MangaInfo &&
                oldItem.id == newItem.id
    }

}

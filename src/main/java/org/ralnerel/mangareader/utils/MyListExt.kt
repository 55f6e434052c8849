/*
 * Merges newly fetched chapters with downloaded ones. The result keeps the order and size of
 * newList, but each chapter is replaced by the first download with the same name or the same
 * number.
 */
package org.ralnerel.mangareader.utils

import org.ralnerel.mangareader.items.MangaChapter
import org.ralnerel.mangareader.lists.ChaptersList

object MyListExt {
    @JvmStatic
    fun replaceDownload(downloads: ChaptersList,newList:ChaptersList) : ChaptersList{
        val list = ArrayList<MangaChapter>(newList.size)
        newList.forEach { chapter->
            var result = chapter
            // A match on number alone can pick a download whose name differs; when several
            // downloads match, the earliest one wins.
            downloads.firstOrNull {
                it.name == chapter.name ||
                it.number == chapter.number
            }?.let {
                result = it
            }
            list.add(result)
        }
        return ChaptersList(0).also { it.addAll(list) }
    }
}

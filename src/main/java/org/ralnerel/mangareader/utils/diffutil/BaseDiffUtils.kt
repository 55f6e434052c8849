/*
 * Adapts two lists of arbitrary items to RecyclerView's DiffUtil by position: sizes come from the
 * lists, and each positional check looks up both items and passes them to item-level hooks that
 * subclasses override.
 */
package org.ralnerel.mangareader.utils.diffutil

import androidx.recyclerview.widget.DiffUtil

abstract class BaseDiffUtils(val oldList: List<Any>, val newList: List<Any>) : DiffUtil.Callback() {
    override fun getNewListSize(): Int = newList.size

    override fun getOldListSize(): Int = oldList.size

    abstract fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return areItemsTheSame(oldList[oldItemPosition], newList[newItemPosition])
    }

    open fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        // By default, two items count as the same item whenever their runtime classes match, which
        // leaves the content check to decide.
        return oldItem::class.java == newItem::class.java
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]

        // Falls back to equals, so equal items count as unchanged even when the subclass check
        // returns false.
        return areContentsTheSame(oldItem, newItem) || oldItem == newItem
    }
}

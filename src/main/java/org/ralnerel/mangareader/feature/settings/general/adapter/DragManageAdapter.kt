/*
 * Lets the user reorder rows by dragging them up or down. Each move passes both adapter positions
 * to onItemMoved, which updates the list, and then notifies the RowTopic adapter so the row
 * animates. Swipes are off, and drags start only from startDrag calls.
 */
package org.ralnerel.mangareader.feature.settings.general.adapter

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class DragManageAdapter(val adapter: RowTopic,
                        val onItemMoved: (Int, Int) -> Unit
) : ItemTouchHelper.Callback() {
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
    }

    override fun onMove(recyclerView: RecyclerView,
                        viewHolder: RecyclerView.ViewHolder,
                        target: RecyclerView.ViewHolder
    ): Boolean {
        val fromPosition = viewHolder.adapterPosition
        val toPosition = target.adapterPosition
        // The data is changed before notifyItemMoved, so the rows that are shown and the list
        // agree.
        onItemMoved.invoke(fromPosition, toPosition)
        adapter.notifyItemMoved(fromPosition, toPosition)
        return true;
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    // Drags start from the handle only; a long press on a row belongs to its delete dialog.
    override fun isLongPressDragEnabled(): Boolean = false
}

/*
 * Shows named topic entries in a list where each row can be dragged by its handle, renamed through
 * a dialog, or deleted after a long-press confirmation. Every change edits the shared data list in
 * place and then reports all names, joined with ", ", to onTopicCallback.onUpdate. The
 * ItemTouchHelper is attached only when the adapter is attached to its RecyclerView, so dragging
 * works only after that.
 */
package org.ralnerel.mangareader.feature.settings.general.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.Collections
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.feature.settings.util.EditNameDialog
import org.ralnerel.mangareader.sources.SourceDialog

class RowTopic(val data: MutableList<Pair<String, Any?>>, val callback: onTopicCallback):
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Each drag step swaps the entries at the two positions, so moving the first row down in
         * A, B, C gives B, A, C and reports "B, A, C".
         */
        val itemTouchHelper = ItemTouchHelper(DragManageAdapter(this) { from, to ->
            Collections.swap(data, from, to)
            // The new order is saved at each step, like a rename or a delete.
            callback.onUpdate(data.joinToString { it.first })
        })

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val context = view.context
        val dragIv: ImageView = view.findViewById(R.id.cdv_drag_handle)
        val topicTitle: TextView = view.findViewById(R.id.topicTitle)
        val topicSubtitle: TextView = view.findViewById(R.id.topicSubtitle)
        val editIv: ImageView = view.findViewById(R.id.cdv_edit)
    }

    override fun getItemCount() = data.size
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = (holder as ViewHolder)
        val context = viewHolder.context
        val item = data[position]

        viewHolder.topicTitle.text = item.first
        // The second value of the pair is passed as a format argument to the subtitle string, so
        // it can be any object.
        viewHolder.topicSubtitle.text = context.getString(R.string.who_sub_topic, item.second)
        viewHolder.dragIv.setOnTouchListener { _, _ ->
            itemTouchHelper.startDrag(viewHolder)
            return@setOnTouchListener false
        }

        viewHolder.editIv.setOnClickListener {

            EditNameDialog(it.context, item.first) { name, dialog ->
                val nameExist = data.any { value: Pair<String, Any?> -> value.first == name }
                if (nameExist) {
                    SourceDialog.showToast(context, R.string.name_taken, Toast.LENGTH_SHORT)
                    return@EditNameDialog
                }
                val newItem = Pair(name, item.second)
                // The row may have been dragged since it was bound, so its position is looked up.
                data[data.indexOf(item)] = newItem
                notifyDataSetChanged()
                val topic = data.joinToString {it.first}
                callback.onUpdate(topic)
                dialog.dismiss()
            }
        }

        viewHolder.itemView.setOnLongClickListener {
            val context = it.context
            val alertDialog = MaterialAlertDialogBuilder(context)
            alertDialog.setTitle(R.string.delete)
            alertDialog.setMessage(context.getString(R.string.are_you_sure_want_delete, item.first))
            alertDialog.setPositiveButton(R.string.okay) { dialogInterface, _ ->
                data.remove(item)
                notifyDataSetChanged()
                // An empty list is reported as an empty string.
                when(data.isEmpty()) {
                    true -> callback.onUpdate("")
                    false -> callback.onUpdate(data.map {it.first}.joinToString())
                }
                dialogInterface.dismiss()
            }
            alertDialog.setNegativeButton(R.string.cancel, null)
            alertDialog.show()
            true
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder  {
        // The row is inflated from row_topic without attaching it, because RecyclerView adds it
        // itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_topic, parent, false)
        return ViewHolder(view)
    }
}

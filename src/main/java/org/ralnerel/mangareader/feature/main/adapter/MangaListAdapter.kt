/*
 * Lists the manga of a list it does not own: MangaListLoader appends to that same list and sends
 * the insert notifications. The item count is the list size plus one progress row while
 * isLoadingMore is true. Each click and long click goes to the ModalChoiceController first. A
 * plain click reaches viewListener only when the controller does not take it. The controller's
 * checked state shows as the activated state of each row.
 */
package org.ralnerel.mangareader.feature.main.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.feature.manga.domain.MangaInfo
import org.ralnerel.mangareader.utils.choicecontrol.ModalChoiceController
import org.ralnerel.mangareader.utils.choicecontrol.ViewListener
import org.ralnerel.mangareader.utils.glide.CustomImageModel

/**
 * The manga of the main list, one row each, with a progress row at the end while the next page
 * loads. A click opens the manga through [viewListener] unless a selection is running.
 */
class MangaListAdapter(private val mDataset: List<MangaInfo>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    @JvmField
    val mChoiceController = ModalChoiceController(this)

    /**
     * While this is null, clicks outside a selection do nothing.
     */
    var viewListener: ViewListener? = null

    var isLoadingMore = false
        set(value) {
            // Returning on an equal value keeps the progress row from being inserted or removed
            // twice.
            if (field == value) return
            field = value
            // The progress row always sits at index mDataset.size. For example, with 20 items,
            // turning this on inserts row 20 and the count becomes 21. It must be turned off
            // before the list grows, as the loader does; otherwise the removal would point at a
            // real item.
            if (value) notifyItemInserted(mDataset.size) else notifyItemRemoved(mDataset.size)
        }

    override fun getItemCount(): Int = mDataset.size + if (isLoadingMore) 1 else 0

    /**
     * Every position from the list size onward is the progress row.
     */
    override fun getItemViewType(position: Int): Int =
        if (position < mDataset.size) TYPE_ITEM else TYPE_PROGRESS

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_ITEM) {
            MangaViewHolder(inflater.inflate(R.layout.item_manga_list, parent, false))
        } else {
            // The progress row has no fields of its own and is never bound.
            object : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_progress, parent, false)) {}
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only manga rows have anything to bind.
        if (holder !is MangaViewHolder) return
        val item = mDataset[position]
        holder.bind(item, mChoiceController.isItemChecked(position))
        holder.itemView.setOnClickListener {
            // A false result means the controller did not take the click.
            if (!mChoiceController.onClick(holder)) {
                val pos = holder.adapterPosition
                // The bounds check rules out the progress row and holders that are no longer laid
                // out.
                if (pos != RecyclerView.NO_POSITION && pos < mDataset.size) {
                    viewListener?.onClick(mDataset[pos])
                }
            }
        }
        // The controller's result tells the framework whether the long click was consumed.
        holder.itemView.setOnLongClickListener { mChoiceController.onLongClick(holder) }
    }

    class MangaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each findViewById is forced non-null, so a layout without these ids fails when the
         * holder is created.
         */
        private val imageView: ImageView = itemView.findViewById<ImageView>(R.id.imageView)!!
        private val textViewTitle: TextView = itemView.findViewById<TextView>(R.id.textView_title)!!
        private val textViewSubtitle: TextView = itemView.findViewById<TextView>(R.id.textView_subtitle)!!
        private val textViewSummary: TextView = itemView.findViewById<TextView>(R.id.textView_summary)!!

        fun bind(item: MangaInfo, checked: Boolean) {
            // Activated is the state that marks a row as checked in a selection.
            itemView.isActivated = checked
            textViewTitle.text = item.name
            textViewSubtitle.text = item.subtitle
            // Hiding a null or empty subtitle avoids leaving a blank line in the row.
            textViewSubtitle.visibility = if (item.subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
            textViewSummary.text = item.genres
            textViewSummary.visibility = if (item.genres.isNullOrEmpty()) View.GONE else View.VISIBLE
            // The provider name lets the loader add that site's headers; local paths are read from
            // disk.
            Glide.with(imageView)
                .load(CustomImageModel(item.preview, item.provider))
                .placeholder(R.drawable.placeholder_cover)
                .error(R.drawable.placeholder_cover)
                .into(imageView)
        }
    }

    companion object {
        private const val TYPE_ITEM = 0
        private const val TYPE_PROGRESS = 1
    }
}

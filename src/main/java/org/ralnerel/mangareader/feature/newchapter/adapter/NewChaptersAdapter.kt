/*
 * Shows the manga that have new chapters, reusing the main list's row layout and holder. It has no
 * selection support, and a click starts PreviewActivity2 for the clicked manga.
 */
package org.ralnerel.mangareader.feature.newchapter.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.feature.main.adapter.MangaListAdapter
import org.ralnerel.mangareader.feature.manga.domain.MangaInfo
import org.ralnerel.mangareader.feature.preview.PreviewActivity2

/**
 * The manga with new chapters, in the rows of the main list; a click opens the manga's preview.
 */
class NewChaptersAdapter : RecyclerView.Adapter<MangaListAdapter.MangaViewHolder>() {

    /**
     * Assigning a new list triggers no redraw, so the caller has to notify the adapter afterwards.
     */
    var mDataset: List<MangaInfo> = emptyList()

    override fun getItemCount(): Int = mDataset.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MangaListAdapter.MangaViewHolder =
        MangaListAdapter.MangaViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_manga_list, parent, false))

    override fun onBindViewHolder(holder: MangaListAdapter.MangaViewHolder, position: Int) {
        val item = mDataset[position]
        // This adapter has no selection, so rows are never activated.
        holder.bind(item, false)
        holder.itemView.setOnClickListener {
            // The item captured at bind time is used, and the activity is started from the view's
            // own context.
            val context = it.context
            context.startActivity(PreviewActivity2.newIntent(context, item))
        }
    }
}

/*
 * Lists the chapters given to setData and marks the one the stored history row points at.
 * onBindViewHolder compares each chapter's number with the history's chapter. On a match it bolds
 * the title and shows the marker. The click reports the holder's current adapter position at click
 * time, not the position it was bound with. Clicks while the holder has no position are dropped.
 */
package org.ralnerel.mangareader.feature.preview.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.core.db.entity.HistoryInfo
import org.ralnerel.mangareader.items.MangaChapter

/**
 * The chapters of the previewed manga; the chapter last read (from the history row set with
 * setExtra) is shown in bold. A click gives the chapter's position.
 */
class ChaptersAdapter(private val onChapterClick: (Int) -> Unit) :
    RecyclerView.Adapter<ChaptersAdapter.ChapterHolder>() {

    /**
     * Replaced as a whole; notifyDataSetChanged then rebinds every row.
     */
    private var mDataset: List<MangaChapter> = emptyList()
    private var mHistory: HistoryInfo? = null

    fun setData(chapters: List<MangaChapter>) {
        mDataset = chapters
        notifyDataSetChanged()
    }

    /**
     * No notify here, so the bold row changes only when rows are bound again, for example after
     * the next setData.
     */
    fun setExtra(history: HistoryInfo?) {
        mHistory = history
    }

    override fun getItemCount() = mDataset.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChapterHolder =
        ChapterHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_chapter, parent, false))

    override fun onBindViewHolder(holder: ChapterHolder, position: Int) {
        val chapter = mDataset[position]
        holder.title.text = chapter.name
        holder.subtitle.text = chapter.subTeam
        holder.subtitle.visibility = if (chapter.subTeam.isNullOrEmpty()) View.GONE else View.VISIBLE
        val current = mHistory?.chapter == chapter.number
        holder.title.setTypeface(null, if (current) Typeface.BOLD else Typeface.NORMAL)
        holder.marker.visibility = if (current) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            // Taken at click time, so rows shifted since binding still report their right index.
            val pos = holder.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) onChapterClick(pos)
        }
    }

    class ChapterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.textView_title)
        val subtitle: TextView = itemView.findViewById(R.id.textView_subtitle)
        val marker: View = itemView.findViewById(R.id.textView_current)
    }
}

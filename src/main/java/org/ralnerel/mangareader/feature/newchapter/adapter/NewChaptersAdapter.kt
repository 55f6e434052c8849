package org.ralnerel.mangareader.feature.newchapter.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.feature.manga.domain.MangaInfo
import org.ralnerel.mangareader.feature.preview.PreviewActivity2
import org.ralnerel.mangareader.utils.glide.CustomImageModel

/**
 * The manga with new chapters; a click opens the manga's preview.
 */
class NewChaptersAdapter : RecyclerView.Adapter<NewChaptersAdapter.ViewHolder>() {

    var mDataset: List<MangaInfo> = emptyList()

    override fun getItemCount(): Int = mDataset.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_manga_list, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mDataset[position]
        holder.textViewTitle.text = item.name
        holder.textViewSubtitle.text = item.subtitle
        holder.textViewSubtitle.visibility = if (item.subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.textViewSummary.text = item.genres
        holder.textViewSummary.visibility = if (item.genres.isNullOrEmpty()) View.GONE else View.VISIBLE
        Glide.with(holder.imageView)
            .load(CustomImageModel(item.preview, item.provider))
            .placeholder(R.drawable.placeholder_cover)
            .error(R.drawable.placeholder_cover)
            .into(holder.imageView)
        holder.itemView.setOnClickListener {
            val context = it.context
            context.startActivity(Intent(context, PreviewActivity2::class.java).putExtras(item.toBundle()))
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById<ImageView>(R.id.imageView)!!
        val textViewTitle: TextView = itemView.findViewById<TextView>(R.id.textView_title)!!
        val textViewSubtitle: TextView = itemView.findViewById<TextView>(R.id.textView_subtitle)!!
        val textViewSummary: TextView = itemView.findViewById<TextView>(R.id.textView_summary)!!
    }
}

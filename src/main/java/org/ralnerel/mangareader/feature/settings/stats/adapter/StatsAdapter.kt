/*
 * Shows a list of reading statistics as rows, each with the manga's cover, its title, the
 * formatted reading time and a badge tinted with the record's color. Tapping a row opens the
 * preview screen for that manga. StatsDiff tells rows apart by manga id and redraws a row only
 * when the whole record differs.
 */
package org.ralnerel.mangareader.feature.settings.stats.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.feature.preview.PreviewActivity2
import org.ralnerel.mangareader.feature.settings.stats.data.StatsRecord
import org.ralnerel.mangareader.utils.ImageUtils

class StatsAdapter : ListAdapter<StatsRecord, StatsAdapter.ViewHolder>(StatsDiff()) {

	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		val item = getItem(position)
		val history = item.history
		// The cover is only loaded when the history entry has a preview; else a recycled row's
		// cover is cleared
		history.preview?.let { preview ->
			ImageUtils.setThumbnail(history.provider, holder.coverIv, preview, null)
		} ?: Glide.with(holder.coverIv).clear(holder.coverIv)
		holder.titleTv.text = item.history.name
		// format returns either the less-than-a-minute text, minutes only, hours only, or hours
		// and minutes joined.
		val durationText = item.time.format(holder.itemView.context.resources)
		holder.durationTv.text = durationText
		holder.badge.imageTintList = ColorStateList.valueOf(item.color)
		// The listener is set again on each bind, so a recycled row opens the manga of its current
		// record.
		holder.itemView.setOnClickListener { it.context.startActivity(PreviewActivity2.newIntent(it.context, item.history.manga)) }
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(
		LayoutInflater.from(parent.context).inflate(R.layout.item_stats, parent, false)
	)

	class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

		// The `!!` makes holder creation fail if item_stats lacks one of these views.
		val coverIv = view.findViewById<ImageView>(R.id.imageView_cover)!!
		val titleTv = view.findViewById<TextView>(R.id.textView_title)!!
		val durationTv = view.findViewById<TextView>(R.id.textView_duration)!!
		val badge = view.findViewById<ImageView>(R.id.imageView_badge)!!
	}

	class StatsDiff : DiffUtil.ItemCallback<StatsRecord>() {
		override fun areItemsTheSame(oldItem: StatsRecord, newItem: StatsRecord): Boolean {
			// Records for the same manga count as one item, so a changed time moves or updates
			// that row instead of adding one.
			return oldItem.history.manga.id == newItem.history.manga.id
		}

		override fun areContentsTheSame(oldItem: StatsRecord, newItem: StatsRecord): Boolean {
			// Data class equality covers history, percentage, color and time, so any change among
			// them rebinds the row.
			return oldItem == newItem
		}
	}
}

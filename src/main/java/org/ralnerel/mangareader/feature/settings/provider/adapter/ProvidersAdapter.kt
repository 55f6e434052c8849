/*
 * Shows a list of providers split by one divider row: positions before mActiveCount hold active
 * providers, the divider sits at mActiveCount, and later positions map to dataset index position -
 * 1. Each row and the divider expose a drag handle that asks the listener to start a drag. A row
 * click reports the provider now under the row, and a long press on a manual source opens its
 * options, whose changes rebind the whole list.
 */
package org.ralnerel.mangareader.feature.settings.provider.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.net.Uri
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.providers.staff.ProviderSummary
import org.ralnerel.mangareader.sources.SourceDialog
import org.ralnerel.mangareader.sources.manual.DialogAdvancedSettings
import org.ralnerel.mangareader.sources.manual.helper.refreshIcon
import org.ralnerel.mangareader.sources.model.FromWich
import org.ralnerel.mangareader.sources.model.ManualSource

/**
 * The providers of the sources screen with one divider row at [mActiveCount]: the providers above
 * it are active. Rows and the divider are dragged by their handle; a manual source's row opens its
 * options on a long press.
 */
class ProvidersAdapter(
    private val activity: Activity,
    private val listener: OnStartDragListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnStartDragListener {
        fun onClickListener(provider: ProviderSummary)
        fun onStartDrag(viewHolder: RecyclerView.ViewHolder?)
    }

    /**
     * Position of the divider and number of active providers; setDataset clamps it to 0..dataset
     * size.
     */
    var mActiveCount = 0

    private var dataset: ArrayList<ProviderSummary> = ArrayList()

    fun setDataset(list: ArrayList<ProviderSummary>) {
        dataset = list
        mActiveCount = mActiveCount.coerceIn(0, list.size)
    }

    /**
     * One extra item for the divider. With 3 providers and mActiveCount 2 there are 4 positions: 0
     * and 1 are active, 2 is the divider, 3 shows dataset[2].
     */
    override fun getItemCount(): Int = dataset.size + 1

    override fun getItemViewType(position: Int): Int =
        if (position == mActiveCount) TYPE_DIVIDER else TYPE_PROVIDER

    /**
     * Only for provider positions, never the divider; position 3 with mActiveCount 2 reads
     * dataset[2].
     */
    private fun providerAt(position: Int): ProviderSummary =
        dataset[if (position > mActiveCount) position - 1 else position]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_DIVIDER) {
            DividerHolder(inflater.inflate(R.layout.item_provider_divider, parent, false))
        } else {
            ProviderHolder(inflater.inflate(R.layout.item_provider, parent, false))
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val handle = when (holder) {
            is DividerHolder -> holder.drag
            is ProviderHolder -> {
                // A provider is active when its row lies above the divider.
                bindProvider(holder, providerAt(position), position < mActiveCount)
                holder.drag
            }
            else -> return
        }
        // Returns false so the touch is not consumed; only ACTION_DOWN starts the drag.
        handle.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) listener.onStartDrag(holder)
            false
        }
    }

    private fun bindProvider(holder: ProviderHolder, provider: ProviderSummary, active: Boolean) {
        holder.name.text = provider.name
        // Falls back to the domain when the message is null or empty.
        holder.summary.text = provider.msg?.takeIf { it.isNotEmpty() } ?: provider.domain
        // Only manual sources look for a cover file; when none is returned the bundled icon
        // resource is shown.
        val cover = if (provider.isManual) ManualSource.getCoverSource(activity, provider.idStr) else null
        if (cover != null) holder.icon.setImageURI(Uri.fromFile(cover)) else holder.icon.setImageResource(provider.icon)
        holder.itemView.alpha = if (active) 1f else 0.5f
        // Rows move while dragged, so the provider is looked up when the row is pressed
        holder.itemView.setOnClickListener {
            currentProvider(holder)?.let { listener.onClickListener(it) }
        }
        holder.itemView.setOnLongClickListener {
            val current = currentProvider(holder)
            if (current == null || !current.isManual) return@setOnLongClickListener false
            showManualOptions(current)
            true
        }
    }

    private fun currentProvider(holder: RecyclerView.ViewHolder): ProviderSummary? {
        // NO_POSITION when the row is no longer bound to a position; that and the divider yield
        // null, so clicks there do nothing.
        val position = holder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION || position == mActiveCount) return null
        return providerAt(position)
    }

    // Advanced settings, icon refresh and domain change of a site added by URL
    private fun showManualOptions(provider: ProviderSummary) {
        // The order of these items is the which index handled below: 0, 1, then anything else.
        val items = arrayOf(
            activity.getString(R.string.advanced_settings),
            activity.getString(R.string.refresh_icon),
            activity.getString(R.string.source_edit)
        )
        MaterialAlertDialogBuilder(activity)
            .setTitle(provider.name)
            .setItems(items) { _, which ->
                when (which) {
                    // Both actions rebind every row when they finish, so the changed settings or
                    // icon show.
                    0 -> DialogAdvancedSettings(activity, provider) { notifyDataSetChanged() }.show()
                    1 -> refreshIcon(activity, provider) { notifyDataSetChanged() }
                    else -> (activity as? FragmentActivity)?.let {
                        SourceDialog.newInstance(provider.id, wich = FromWich.MAIN).show(it.supportFragmentManager, "")
                    }
                }
            }
            .show()
    }

    class ProviderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.provider_icon)
        val name: TextView = view.findViewById(R.id.provider_name)
        val summary: TextView = view.findViewById(R.id.provider_summary)
        val drag: ImageView = view.findViewById(R.id.provider_drag)
    }

    class DividerHolder(view: View) : RecyclerView.ViewHolder(view) {
        val drag: ImageView = view.findViewById(R.id.provider_drag)
    }

    companion object {
        private const val TYPE_PROVIDER = 0
        private const val TYPE_DIVIDER = 1
    }
}

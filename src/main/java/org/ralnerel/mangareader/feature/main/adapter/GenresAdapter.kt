/*
 * Shows one chip per genre title and keeps a single selected index. Titles arrive either at once
 * through setTitles or from initAsyncTags, which loads them in a coroutine tied to the activity's
 * lifecycle. Both paths cancel any pending load and reset the selection to the first chip. A chip
 * click moves the selection, redraws the old and the new chip, and passes the new index to
 * onGenreSelected.
 */
package org.ralnerel.mangareader.feature.main.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.feature.main.MainActivity

/**
 * The genres of the current provider as a row of chips; the chosen index is the genre argument of
 * MangaProvider.getList.
 */
class GenresAdapter(private val onGenreSelected: (Int) -> Unit) :
    RecyclerView.Adapter<GenresAdapter.GenreHolder>() {

    private var titles: List<String> = emptyList()
    /**
     * Index of the checked chip. It can only change inside this class, and it is 0 after each new
     * list, so the first genre starts checked.
     */
    var selected = 0
        private set
    private var job: Job? = null

    fun setTitles(newTitles: Array<String>?) {
        // Cancel first so that a load still running from initAsyncTags does not replace these
        // titles once it finishes.
        job?.cancel()
        // A null array gives an empty list, so no chips are shown.
        titles = newTitles?.toList() ?: emptyList()
        selected = 0
        notifyDataSetChanged()
    }

    /**
     * For providers whose genres come from their site: loads them off the main thread and shows
     * them if the provider is still the current one.
     */
    fun initAsyncTags(activity: MainActivity) {
        // The provider is captured before the launch so the check below can compare it with
        // whatever provider the activity has when the result arrives.
        val provider = activity.mProvider
        job?.cancel()
        job = activity.lifecycleScope.launch {
            val tags = withContext(Dispatchers.IO) {
                try {
                    provider.getGenresTitles(activity)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
            // If the user has switched provider in the meantime, the result is dropped and
            // onGenresLoaded is not called.
            if (activity.mProvider === provider) {
                titles = tags?.toList() ?: emptyList()
                selected = 0
                notifyDataSetChanged()
                // Tells the activity whether any genres came back.
                activity.onGenresLoaded(titles.isNotEmpty())
            }
        }
    }

    override fun getItemCount(): Int = titles.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenreHolder =
        GenreHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_genre, parent, false) as Chip)

    override fun onBindViewHolder(holder: GenreHolder, position: Int) {
        holder.chip.text = titles[position]
        // Each bind sets the checked state from selected, which overrides any check the chip
        // toggled on its own when clicked.
        holder.chip.isChecked = position == selected
        holder.chip.setOnClickListener {
            // The position is read at click time rather than taken from the bind, because rows may
            // have moved since; NO_POSITION means the holder is no longer laid out.
            val pos = holder.adapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            val old = selected
            selected = pos
            // Both rows are rebound so only one chip stays checked. For example, with selected at
            // 2, a click on 5 redraws rows 2 and 5.
            notifyItemChanged(old)
            notifyItemChanged(pos)
            onGenreSelected(pos)
        }
    }

    class GenreHolder(val chip: Chip) : RecyclerView.ViewHolder(chip)
}

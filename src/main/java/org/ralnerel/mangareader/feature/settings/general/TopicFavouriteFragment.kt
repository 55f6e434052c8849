/*
 * Shows the user's favourite topics with a manga count for each, and lets the user add new topics
 * from the options menu. The topics are kept as one comma-separated string under the
 * "fav.categories" preference. The list is rebuilt whenever ReadViewModel's categoryTagsCounter
 * emits, by pairing each stored title with its matching count. A topic added here, or a change
 * reported through the onTopicCallback hook onUpdate, writes the whole list back to that
 * preference. The companion functions read and repair the stored string for any Context, so they
 * do not need a fragment instance.
 */
package org.ralnerel.mangareader.feature.settings.general

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView

import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.core.db.entity.CategoryCount
import org.ralnerel.mangareader.core.extention.getString
import org.ralnerel.mangareader.core.fragment.BaseFragment
import org.ralnerel.mangareader.feature.read.ReadViewModel
import org.ralnerel.mangareader.feature.settings.general.adapter.RowTopic
import org.ralnerel.mangareader.feature.settings.general.adapter.onTopicCallback
import org.ralnerel.mangareader.feature.settings.util.EditNameDialog
import org.ralnerel.mangareader.providers.FavouritesProvider
import org.ralnerel.mangareader.sources.SourceDialog

class TopicFavouriteFragment : BaseFragment(), MenuProvider, onTopicCallback {

    /**
     * Scoped to this fragment, so the counts come from its own ReadViewModel rather than one
     * shared with the activity.
     */
    private val viewModel: ReadViewModel by viewModels()
    private lateinit var adapter: RowTopic
    /**
     * Both the observer and onUpdate toggle this view, so it must be set in onViewCreated before
     * either of them runs.
     */
    lateinit var noDataTextView: TextView

    override fun getLayout(): Int = R.layout.recycler_view

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tied to the view lifecycle, so the menu is removed when the view is destroyed and is not
        // added twice when the view is created again.
        requireActivity().addMenuProvider(this, viewLifecycleOwner)

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        noDataTextView = view.findViewById(R.id.tvNoData)

        viewModel.categoryTagsCounter.observe(viewLifecycleOwner) { data ->
            val list: List<Pair<String, Int>> = getTabWithCount(requireContext(),data,false)
            // A new adapter is built on every emission; until the first one arrives, adapter is
            // unset and the add dialog waits for it.
            adapter = RowTopic(ArrayList<Pair<String, Any?>>(list),this)
            recyclerView.adapter = adapter
            noDataTextView.isVisible = list.isEmpty()
        }
    }

    override fun onResume() {
        super.onResume()
        activity?.setTitle(R.string.action_settings_topics)
    }

    companion object {
        fun fixTopicRaw(context: Context, raw: String): String {
            // Strips one leading comma and saves the repaired value. For example, ",A,B" becomes
            // "A,B" and is stored, while ",,A" only becomes ",A".
            if (raw.startsWith(",")) {
                val pref = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
                val ret = raw.removePrefix(",")
                pref.edit().putString("fav.categories", ret).apply()
                return ret
            } else {
                return raw
            }
        }

        fun getTabWithCount(
            context: Context,
            categories: List<CategoryCount>,
            all: Boolean
        ): List<Pair<String, Int>> {
            val pref = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)

            // A missing preference falls back to a resource default. ", " is narrowed to ","
            // because onUpdate saves lists joined with ", ".
            val sharedTags = pref.getString(
                "fav.categories", context.getString(R.string.action_setting_topic_sharedTags)
            )?.replace(", ", ",")?.let { fixTopicRaw(context, it) }

            println("sharedTags ["+sharedTags+"]")
            // An empty or missing string gives no tabs rather than one blank tab, because
            // splitting "" returns [""].
            var tabs = sharedTags?.takeIf { it.isNotEmpty() }?.split(",")?.toMutableList() ?: ArrayList()

            // A tab's category id is its 1-based position in the saved list
            var result = tabs.mapIndexed { index, title ->
                val count = categories.firstOrNull { count ->
                    count.category != null && count.category == (index + 1)
                }
                // For example, tags "Read,Later" with counts [(category 2, count 5)] give
                // [("Read", 0), ("Later", 5)].
                if (count != null) {
                    Pair(title, count.count)
                } else {
                    Pair(title, 0)
                }
            }.toMutableList()

            // When all is set, an extra first entry holds the sum of every count, including rows
            // whose category is null.
            if (all) {
                result = if (result.isNotEmpty()) {
                    result.apply { add(0, Pair(getString(R.string.all_manga), categories.sumOf { it.count })) }
                } else {
                    mutableListOf(Pair(getString(R.string.all_manga), categories.sumOf { it.count }))
                }
            }


            return result
        }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.topics, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
    }

    /**
     * Returning false for other items lets other menu providers or the activity handle them.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean = when (menuItem.itemId) {
        R.id.topic_update -> {
            EditNameDialog(requireContext(), null){ name, dialog ->
                // Until the first list arrives there is nothing to add to; the dialog stays open.
                if (!::adapter.isInitialized) return@EditNameDialog
                // A duplicate name is refused with a toast, and the dialog stays open.
                if (adapter.data.any { it.first == name }) {
                    SourceDialog.showToast(requireContext(), R.string.name_taken, Toast.LENGTH_SHORT)
                    return@EditNameDialog
                }
                // The new topic joins the list, and the whole list is saved, as after a rename.
                adapter.data.add(Pair(name, 0))
                adapter.notifyItemInserted(adapter.data.size - 1)
                // joinToString separates items with ", ", which getTabWithCount turns back into
                // plain commas when it reads the list.
                onUpdate(adapter.data.joinToString { it.first })
                dialog.dismiss()
            }
            true
        }
        else -> false
    }

    override fun onMenuClosed(menu: Menu) {
    }

    /**
     * Called after each add from the menu and for changes reported through onTopicCallback. It
     * assumes adapter is set, which the menu path checks first.
     */
    override fun onUpdate(newData: String) {
        val pref = PreferenceManager.getDefaultSharedPreferences(requireContext().applicationContext)
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // a later getTabWithCount already sees the new list.
        pref.edit().putString("fav.categories", fixTopicRaw(requireContext().applicationContext,newData)).apply()
        FavouritesProvider.timerManyTab++

        noDataTextView.isVisible = adapter.data.isEmpty()
    }
}

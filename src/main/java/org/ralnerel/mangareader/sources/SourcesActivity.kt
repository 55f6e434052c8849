/*
 * Screen that lists the user's manga sources and lets them be opened, reordered and managed. The
 * list is driven by SourcesViewModel.providers, but each non-empty emission displays the ordered
 * list and active count held by MangaProviderManager. OrderManager then lets rows be dragged
 * within their section, or the divider be dragged to change how many rows are active, and persists
 * both changes. Toolbar items and the empty-state views are first set from the saved repositories
 * and then from each emission. Adding opens SourceDialog, and tapping a source returns its id to
 * MainActivity.
 */
package org.ralnerel.mangareader.sources

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.divider.MaterialDividerItemDecoration
import com.google.android.material.progressindicator.LinearProgressIndicator
import java.util.ArrayList
import java.util.Collections
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.core.activities.BaseAppActivity
import org.ralnerel.mangareader.core.network.cloudflarescrape.toast
import org.ralnerel.mangareader.feature.main.MainActivity
import org.ralnerel.mangareader.feature.settings.provider.adapter.ProvidersAdapter
import org.ralnerel.mangareader.preference.SourcePreferences
import org.ralnerel.mangareader.providers.staff.MangaProviderManager
import org.ralnerel.mangareader.providers.staff.ProviderSummary
import org.ralnerel.mangareader.sources.model.FromWich
import uy.kohesive.injekt.injectLazy

class SourcesActivity : BaseAppActivity() {

    companion object {

        /**
         * Opens a fixed web search in a browser. When no activity can handle the intent, it shows
         * a toast instead.
         */
        fun openWeb(context: Context) {

            try {
                val i = Intent(Intent.ACTION_VIEW)
                i.data =
                    Uri.parse("https://www.google.com/search?q=كيفية+إستخدام+قارئ+مانجا+عربي&ie=utf-8&oe=utf-8")
                context.startActivity(i)
            } catch (e: ActivityNotFoundException) {
                SourceDialog.showToast(context, duration = Toast.LENGTH_SHORT, msg = context.getString(R.string.web_browser_not_available))
            }
        }
    }

    private var mItemTouchHelper: ItemTouchHelper? = null
    lateinit var toolbar: MaterialToolbar
    lateinit var extensionRv: RecyclerView

    lateinit var mAdapter: ProvidersAdapter

    private lateinit var addSourceBtn: MaterialButton
    private lateinit var noData: TextView
    private lateinit var helpBtn: MaterialButton

    private lateinit var urlProgress: LinearProgressIndicator


    private val viewModel by viewModels<SourcesViewModel>()
    private val sourcePreferences: SourcePreferences by injectLazy()


    val validUrlRegex = Regex("^https://.*/index\\.min\\.json$")


    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sources)
        val root: CoordinatorLayout = findViewById(R.id.root)
        addSourceBtn = findViewById(R.id.add_source_btn)
        extensionRv = findViewById(R.id.source_rv)
        noData = findViewById(R.id.no_data)
        urlProgress = findViewById(R.id.url_progress)
        helpBtn = findViewById(R.id.help)



        // Saved repository list, read once here. It sets the first toolbar and empty-state
        // visibility before any providers arrive.
        val sources = sourcePreferences.sourcesRepos().get()
        toolbar = findViewById(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_back)
        toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }



        toolbar.menu.findItem(R.id.menu_delete).isVisible = sources.isNotEmpty()

        toolbar.setOnMenuItemClickListener() {
            when (it.itemId) {
                R.id.menu_delete -> {
                    val builder = MaterialAlertDialogBuilder(this)
                    builder.setTitle(R.string.dialog_clear_sources_title)
                    builder.setMessage(R.string.dialog_clear_sources_text)
                    // Clearing goes through the view model only after the user confirms.
                    builder.setPositiveButton(R.string.clear) { _, _ ->
                        viewModel.deleteRepo()
                    }
                    builder.setNegativeButton(R.string.cancel, null)
                    builder.show()
                    true
                }

                R.id.menu_new_repo -> {
                    val dialog =
                        SourceDialog.newInstance(
                            sourceDataId = null,
                            oldUrl = null,
                            oldId = "",
                            wich = FromWich.MAIN
                        )
                    dialog.show(supportFragmentManager, "")
                    true
                }

                R.id.menu_refresh_sources -> {
                    // Retrieve Data From Repos
                    if (!urlProgress.isVisible) {
                        urlProgress.visibility = View.VISIBLE
                        viewModel.findProviders()
                    }
                    true
                }

                R.id.menu_web -> {
                    openWeb(this)
                    true
                }

                else -> false
            }
        }


        toolbar.menu.findItem(R.id.menu_new_repo).isVisible = sources.isNotEmpty()
        toolbar.menu.findItem(R.id.menu_refresh_sources).isVisible = sources.isNotEmpty()

        // Initial load. The observer below handles the result.
        viewModel.findProviders()
        addSourceBtn.setOnClickListener {
            val dialog = SourceDialog.newInstance(
                sourceDataId = null,
                oldUrl = null,
                oldId = "",
                wich = FromWich.MAIN
            )
            dialog.show(supportFragmentManager, "")
        }
        helpBtn.setOnClickListener {
            openWeb(this)
        }
        addSourceBtn.isVisible = sources.isEmpty()
        noData.isVisible = sources.isEmpty()
        helpBtn.isVisible = sources.isEmpty()



        // Setup Adapter with custom onClick
        mAdapter = ProvidersAdapter(this, object : ProvidersAdapter.OnStartDragListener {
            // Returns the chosen provider's id to MainActivity under key_intent_open_source with
            // RESULT_SOURCE, then closes this screen.
            override fun onClickListener(provider: ProviderSummary) {

                val intent = Intent(this@SourcesActivity, MainActivity::class.java);
                intent.putExtra("key_intent_open_source", provider.id)

                this@SourcesActivity.setResult(MainActivity.RESULT_SOURCE, intent)
                finish()

            }

            override fun onStartDrag(viewHolder: RecyclerView.ViewHolder?) {
                // Called by the adapter to start a drag. Nothing happens until the observer has
                // created mItemTouchHelper.
                mItemTouchHelper?.startDrag(viewHolder!!)
            }
        })

        extensionRv.layoutManager = LinearLayoutManager(this)


        extensionRv.addItemDecoration(
            MaterialDividerItemDecoration(
                this@SourcesActivity,
                MaterialDividerItemDecoration.VERTICAL
            )
        )
        extensionRv.adapter = mAdapter


        showcase(
            addButton = findViewById(R.id.add_source_btn),
            helpButton = findViewById(R.id.help),
            help = R.string.hint_help,
            add = R.string.add_source,
            title = R.string.ability_title,
            desc = R.string.ability_desc
        )



        // Each emission sets visibility from the list. If the list has entries, it also reloads
        // the adapter from MangaProviderManager and attaches a new ItemTouchHelper bound to that
        // manager list. The progress bar is hidden in every case.
        viewModel.providers.observe(this) { providers ->


            Log.e("SourcesActivity", "sources ${providers?.size}")

            extensionRv.isGone = !(providers?.isNotEmpty() ?: false)
            toolbar.menu.findItem(R.id.menu_new_repo).isVisible = !providers.isNullOrEmpty()
            toolbar.menu.findItem(R.id.menu_web).isVisible = !providers.isNullOrEmpty()

            addSourceBtn.isVisible = providers.isNullOrEmpty()
            noData.isVisible = providers.isNullOrEmpty()
            helpBtn.isVisible = providers.isNullOrEmpty()

            if (providers.isNullOrEmpty().not()) {

                if (providers!!.isNotEmpty()) {
                    val mgr = MangaProviderManager.getInstance(this)
                    val mProvidersArray = mgr.mProviders
                    // mActiveCount is the adapter position that OrderManager treats as the
                    // divider.
                    mAdapter.mActiveCount = mgr.providersCount
                    mAdapter.setDataset(mProvidersArray)
                    mAdapter.notifyDataSetChanged()
                    val callback: ItemTouchHelper.Callback = OrderManager(mAdapter, mProvidersArray)
                    mItemTouchHelper = ItemTouchHelper(callback)
                    mItemTouchHelper!!.attachToRecyclerView(extensionRv)
                    Log.e(
                        "SourcesActivity",
                        "mProviders ${mProvidersArray.size} activeCount ${mAdapter.mActiveCount}"
                    )
                } else {
                    toast("لم يتم العثور على اي مستودعات")
                }
            }
            urlProgress.isVisible = false
        }

    }


    /**
     * Drag rules for the list. Adapter positions past the divider at mActiveCount are one higher
     * than list indices. Only vertical drags are allowed and swipes are disabled.
     */
    class OrderManager(
        private val mAdapter: ProvidersAdapter,
        private val mProviders: ArrayList<ProviderSummary>
    ) : ItemTouchHelper.Callback() {

        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ): Int {
            return makeMovementFlags(
                ItemTouchHelper.UP or ItemTouchHelper.DOWN,
                0
            )
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val mgr = MangaProviderManager.getInstance(recyclerView.context)
            var from = viewHolder.adapterPosition
            var to = target.adapterPosition
            // Can't move the special items
            if (to == mProviders.size + 1) return false
            if (to == mAdapter.mActiveCount) return false

            // Handle the divider move case
            if (viewHolder is ProvidersAdapter.DividerHolder) {
                // Limit
                if (to == 0) return false

                // Set the active count
                mAdapter.mActiveCount = to
                mAdapter.notifyItemMoved(from, to)

                // Don't do the actual item move
                // Just update the count was changed
                val prefs = mgr.context.getSharedPreferences("providers", Context.MODE_PRIVATE)
                // Writes the new divider position to the providers preference file under count.
                // mProviders itself is left untouched.
                prefs.edit()
                    .putInt("count", to)
                    .apply()
                return true
            }

            // Limiters for the providers section
            if (from > mAdapter.mActiveCount && to < mAdapter.mActiveCount)
                // A row may not cross the divider in either direction.
                return false
            if (from < mAdapter.mActiveCount && to > mAdapter.mActiveCount)
                return false

            // Adjust the indexes to the providers list
            if (from > mAdapter.mActiveCount)
                // For example, with mActiveCount 3, a drag from position 5 to 4 becomes a move
                // from list index 4 to 3.
                from--
            if (to > mAdapter.mActiveCount)
                to--

            // Move the actual item in the list
            if (from < to) {
                // Swap down
                var i = from
                while (i < to) {
                    // Adjacent swaps shift every row in between by one, so the result equals
                    // removing the item and reinserting it at index to.
                    Collections.swap(mProviders, i, i + 1)
                    i++
                }
            } else {
                // Swap up
                var i = from
                while (i > to) {
                    Collections.swap(mProviders, i, i - 1)
                    i--
                }
            }
            // The adapter is told about the move in adapter positions, not in the adjusted list
            // indices.
            mAdapter.notifyItemMoved(viewHolder.adapterPosition, target.adapterPosition)

            // Update the ordering of the items!
            mgr.updateOrder(mProviders)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // Do not handle swipe
        }
    }
}

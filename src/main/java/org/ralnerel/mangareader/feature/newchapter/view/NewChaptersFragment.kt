/*
 * Shows manga that have new chapters, taken from a view model's list, and lets the user reload it,
 * dismiss one entry by swiping it, or dismiss all entries through a confirmed toolbar action.
 * onCreate loads the Koin modules before onViewCreated first touches the lazily resolved view
 * model. onViewCreated wires the views, observes mangaList and then starts the first load. Each
 * list emission hides the loader, diffs the new list into the adapter and toggles the empty-state
 * text.
 */
package org.ralnerel.mangareader.feature.newchapter.view

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.core.fragment.BaseFragment
import org.ralnerel.mangareader.core.lifecycle.loadKoinModulesLifecycle
import org.ralnerel.mangareader.core.util.initToolbar
import org.ralnerel.mangareader.di.lifecycleFeatureModule
import org.ralnerel.mangareader.feature.manga.domain.MangaInfo
import org.ralnerel.mangareader.feature.newchapter.adapter.NewChaptersAdapter
import org.ralnerel.mangareader.feature.newchapter.di.newChapterModule
import org.ralnerel.mangareader.utils.diffutil.MangaInfoDiffUtill
import org.koin.android.ext.android.get

class NewChaptersFragment : BaseFragment() {
    private var refreshLayout: SwipeRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var textViewHolder: TextView? = null
    /**
     * Lazy, so the Koin lookup runs on first use in onViewCreated, after onCreate has loaded the
     * modules.
     */
    private val newChapterModel: NewChapterViewModel by lazy { get<NewChapterViewModel>() }
    private val mAdapter by lazy { NewChaptersAdapter() }

    override fun getLayout(): Int {
        return R.layout.fragment_new_chapters
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadKoinModulesLifecycle(newChapterModule, lifecycleFeatureModule(this))
    }

    /**
     * Returns true for the clear item even when there is no context and no dialog is shown; only
     * the positive button marks everything as viewed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.menu_clear) {
            context?.let { context ->
                val clearAlertDialogBuilder = MaterialAlertDialogBuilder(context)
                clearAlertDialogBuilder.setMessage(R.string.event_clear_message)
                clearAlertDialogBuilder.setNegativeButton(R.string.core_cancel, null)
                clearAlertDialogBuilder.setPositiveButton(R.string.menu_clear) { _, _ ->
                    newChapterModel.markAllAsViewed()
                }
                clearAlertDialogBuilder.create().show()

            }
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar: MaterialToolbar = view.findViewById(R.id.toolbar)!!
        toolbar.inflateMenu(R.menu.new_chapters)
        // Toolbar item clicks are routed back into onOptionsItemSelected, so the clear action is
        // handled in one place.
        initToolbar(toolbar, getString(R.string.detail_event_notice), configure = { bar ->
            bar.setOnMenuItemClickListener(Toolbar.OnMenuItemClickListener {
                return@OnMenuItemClickListener onOptionsItemSelected(it as MenuItem)
            })
        })

        refreshLayout = view.findViewById(R.id.refresh_layout_manga)
        recyclerView = view.findViewById(R.id.recyclerview_manga)
        textViewHolder = view.findViewById(R.id.textView_holder)

        /** Swipe to refresh**/
        refreshLayout?.setOnRefreshListener(NewChaptersFragmentListener(this))

        /** Init RV **/
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = mAdapter

        // Drag flags of 0 turn off reordering; swipes in either horizontal direction dismiss a
        // row.
        val swipeRefreshCallback = object : ItemTouchHelper.SimpleCallback(
            0,
            ItemTouchHelper.START or ItemTouchHelper.END
        ) {

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The adapter position indexes mDataset directly; only the view model is told, and
                // mDataset is left unchanged until the next mangaList emission.
                val position = viewHolder.adapterPosition
                val currentItem = mAdapter.mDataset[position]
                newChapterModel.markAsViewed(currentItem.id)
            }

        }
        val itemTouchHelper = ItemTouchHelper(swipeRefreshCallback)
        itemTouchHelper.attachToRecyclerView(recyclerView)
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed.
        newChapterModel.mangaList.observe(viewLifecycleOwner) {
            showLoader(false)
            // The old list must be captured before mDataset is replaced. For example, old [A, B]
            // and new [B] give a diff that removes position 0.
            val oldList: List<MangaInfo> = mAdapter.mDataset
            val diffResult = DiffUtil.calculateDiff(MangaInfoDiffUtill(oldList, it))
            mAdapter.mDataset = it
            diffResult.dispatchUpdatesTo(mAdapter)
            // The placeholder text shows only when the new list is empty.
            textViewHolder?.visibility = if(mAdapter.mDataset.isEmpty()) View.VISIBLE else View.GONE
        }
        // The loader stays on until the first emission reaches the observer.
        showLoader(true)
        newChapterModel.firstLoad()
    }


    /**
     * Repeats the initial load; the swipe-refresh listener calls it.
     */
    fun reload() {
        showLoader(true)
        newChapterModel.firstLoad()
    }

    fun showLoader(show: Boolean) {
        // Posted to the view's queue instead of set directly, so calls made during onViewCreated
        // take effect after the current pass.
        refreshLayout?.post({
            refreshLayout?.isRefreshing = show
        })
    }

}

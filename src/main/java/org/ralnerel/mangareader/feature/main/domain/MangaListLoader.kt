package org.ralnerel.mangareader.feature.main.domain

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.ralnerel.mangareader.feature.main.adapter.MangaListAdapter
import org.ralnerel.mangareader.lists.MangaList

/**
 * Loads the pages of a manga list into the adapter it sets on [recyclerView]: page 0 replaces the
 * list, later pages are appended when the list is scrolled near its end.
 */
class MangaListLoader(
    recyclerView: RecyclerView,
    @JvmField val mContentLoadListener: OnContentLoadListener,
    private val scope: CoroutineScope,
) {
    @JvmField
    val mList = MangaList()

    @JvmField
    val mAdapter = MangaListAdapter(mList)

    private var job: Job? = null
    private var page = 0
    private var hasNextPage = false

    val isLoading: Boolean
        get() = job?.isActive == true

    init {
        recyclerView.adapter = mAdapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy < 0) return
                val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                if (layoutManager.findLastVisibleItemPosition() >= mAdapter.itemCount - PRELOAD) {
                    // The adapter must not change inside a scroll callback.
                    recyclerView.post { loadNextPage() }
                }
            }
        })
    }

    /**
     * Drops what is shown and loads the first page again.
     */
    fun loadContent() {
        job?.cancel()
        mAdapter.isLoadingMore = false
        mList.clear()
        mAdapter.notifyDataSetChanged()
        page = 0
        hasNextPage = false
        load(0)
    }

    fun loadNextPage() {
        if (isLoading || !hasNextPage) return
        mAdapter.isLoadingMore = true
        load(page + 1)
    }

    private fun load(nextPage: Int) {
        mContentLoadListener.onLoadingStarts(mList.isNotEmpty())
        job = scope.launch {
            var error: Exception? = null
            val result = withContext(Dispatchers.IO) {
                try {
                    mContentLoadListener.onContentNeeded(nextPage)
                } catch (e: Exception) {
                    error = e
                    null
                }
            }
            mAdapter.isLoadingMore = false
            if (result != null) {
                val start = mList.size
                mList.addAll(result)
                mAdapter.notifyItemRangeInserted(start, result.size)
                page = nextPage
                hasNextPage = result.isNotEmpty() && !result.skipNextPage
            } else {
                hasNextPage = false
            }
            mContentLoadListener.onContentLoaded(result != null, error)
        }
    }

    interface OnContentLoadListener {
        fun onContentLoaded(success: Boolean, error: Exception?)

        fun onLoadingStarts(hasItems: Boolean)

        /**
         * Runs on a background thread; null means the page could not be loaded.
         */
        fun onContentNeeded(page: Int): MangaList?
    }

    companion object {
        private const val PRELOAD = 4
    }
}

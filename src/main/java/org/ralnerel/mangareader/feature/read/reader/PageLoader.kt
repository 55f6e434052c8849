/*
 * Downloads the pages of one chapter in the background and reports each page's progress and result
 * to the registered listeners. setPages builds one PageWrapper per page, and requestPage starts a
 * download on a three-thread pool when that page is idle. download takes a local path directly, or
 * fetches the address through the shared ImageCacheManager. The result is posted to the main
 * looper and applied only if the wrapper's generation is still the one the load began with. A drop
 * or cancel bumps that generation, so late results from an earlier load are ignored.
 */
package org.ralnerel.mangareader.feature.read.reader

import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.Future
import org.ralnerel.mangareader.feature.read.ReadActivity2
import org.ralnerel.mangareader.items.MangaPage
import org.ralnerel.mangareader.utils.glide.disk.CacheListener
import org.ralnerel.mangareader.utils.glide.disk.ImageCacheManager

/**
 * Downloads the pages of the shown chapter into the page cache, a few at a time, as the reader
 * asks for them. The image address comes from the provider (getPageImage) and the request gets
 * the provider's headers; pages of a saved manga are read from their local file.
 */
class PageLoader(private val activity: ReadActivity2) {

    /**
     * A wrapper's index in this list equals its page position, because setPages adds them in order
     * with that index.
     */
    val mWrappers = ArrayList<PageWrapper>()
    val mListeners = ArrayList<PageLoadListener>()
    /**
     * When false, requestPage returns wrappers without starting downloads, and any result that
     * arrives is discarded, leaving the wrapper untouched.
     */
    var mEnabled = true

    private val handler = Handler(Looper.getMainLooper())
    /**
     * At most three pages download at once; further loads wait in the pool's queue.
     */
    private val executor = Executors.newFixedThreadPool(3)
    /**
     * Holds the pending Future of each started load, so that drop and cancelAll can interrupt it.
     */
    private val tasks = HashMap<PageWrapper, Future<*>>()

    fun addListener(listener: PageLoadListener) {
        mListeners.add(listener)
    }

    fun setPages(pages: List<MangaPage>) {
        // Cancelling first bumps the generation of every loading wrapper, so results from the
        // previous chapter are ignored.
        cancelAll()
        mWrappers.clear()
        pages.forEachIndexed { index, page -> mWrappers.add(PageWrapper(index, page)) }
    }

    /**
     * The wrapper of that page, starting its download when it has not started yet.
     */
    fun requestPage(position: Int): PageWrapper? {
        // An out-of-range position, such as -1 or the page count, yields null instead of throwing.
        val wrapper = mWrappers.getOrNull(position) ?: return null
        // Only an idle wrapper starts a load, so repeated requests for a page that is loading or
        // done start no second download.
        if (mEnabled && wrapper.mState == PageWrapper.STATE_IDLE) {
            load(wrapper)
        }
        return wrapper
    }

    /**
     * Forgets the result of that page, so the next request loads it again.
     */
    fun drop(position: Int) {
        val wrapper = mWrappers.getOrNull(position) ?: return
        // cancel(true) interrupts a running download, and the generation bump makes stale any
        // result it still posts.
        tasks.remove(wrapper)?.cancel(true)
        wrapper.mGeneration++
        wrapper.mState = PageWrapper.STATE_IDLE
        wrapper.mFilename = null
        wrapper.mError = null
        wrapper.mConverted = false
    }

    fun cancelAll() {
        for (wrapper in mWrappers) {
            // Only loading wrappers are reset to idle and reported as cancelled; loaded pages keep
            // their file or error.
            if (wrapper.mState == PageWrapper.STATE_LOADING) {
                tasks.remove(wrapper)?.cancel(true)
                wrapper.mGeneration++
                wrapper.mState = PageWrapper.STATE_IDLE
                dispatch { it.onLoadingCancelled(wrapper, false) }
            }
        }
        tasks.clear()
    }

    private fun load(wrapper: PageWrapper) {
        // Later checks compare against the generation captured here: load sets it to 1, a drop
        // then makes it 2, and the result of load 1 is skipped.
        val generation = ++wrapper.mGeneration
        wrapper.mState = PageWrapper.STATE_LOADING
        wrapper.mError = null
        wrapper.mFilename = null
        dispatch { it.onLoadingStarted(wrapper, false) }
        tasks[wrapper] = executor.submit(Runnable {
            var file: File? = null
            var error: Exception? = null
            try {
                file = download(wrapper, generation)
            } catch (e: InterruptedException) {
                // An interrupted download posts nothing; whoever cancelled it has already reset
                // the wrapper.
                return@Runnable
            } catch (e: Exception) {
                error = e
            }
            handler.post {
                // A stale or disabled result returns before touching tasks or the wrapper's state.
                if (generation != wrapper.mGeneration || !mEnabled) return@post
                tasks.remove(wrapper)
                // Success and failure both end as LOADED; a failure has a null mFilename and
                // mError set.
                wrapper.mState = PageWrapper.STATE_LOADED
                if (file != null) {
                    wrapper.mFilename = file.path
                    dispatch { it.onLoadingComplete(wrapper, false) }
                } else {
                    wrapper.mError = error
                    dispatch { it.onLoadingFail(wrapper, false) }
                }
            }
        })
    }

    private fun download(wrapper: PageWrapper, generation: Int): File {
        val page = wrapper.page
        val provider = activity.mProvider
        // A provider supplies the address; without one, the page's own path is used. A null
        // address fails the page.
        val url = (if (provider != null) provider.getPageImage(page) else page.path)
            ?: throw FileNotFoundException("No address for page ${wrapper.position + 1}")
        // Pages of a saved manga are files on the device.
        if (url.startsWith("/") || url.startsWith("file:")) {
            val local = File(url.removePrefix("file://").removePrefix("file:"))
            if (!local.exists()) throw FileNotFoundException(local.path)
            return local
        }
        val cache = getCache(activity)
        // A page already in the cache returns at once, with no progress reports.
        cache[url]?.let { return it }
        // Progress is posted only when the whole percent changes: 0.501 and 0.509 both give 50, so
        // the second report posts nothing.
        var last = -1
        return cache.set(url, activity.mManga.provider, object : CacheListener {
            override fun onProgressChanged(progress: Float) {
                val percent = (progress * 100).toInt().coerceIn(0, 100)
                if (percent != last) {
                    last = percent
                    handler.post {
                        // Progress that reaches the main thread after the load finished or was
                        // replaced is dropped.
                        if (generation == wrapper.mGeneration && wrapper.mState == PageWrapper.STATE_LOADING) {
                            dispatch { it.onProgressUpdated(wrapper, false, percent) }
                        }
                    }
                }
            }
        }) ?: throw IOException("Failed to load page ${wrapper.position + 1}")
    }

    private inline fun dispatch(action: (PageLoadListener) -> Unit) {
        // Iterates over a copy, so a listener that adds a listener while being called causes no
        // ConcurrentModificationException.
        for (listener in ArrayList(mListeners)) {
            action(listener)
        }
    }

    companion object {
        /**
         * One cache manager is shared by every loader, built from the application context on first
         * use.
         */
        private var cache: ImageCacheManager? = null

        @Synchronized
        private fun getCache(activity: ReadActivity2): ImageCacheManager =
            cache ?: ImageCacheManager(activity.applicationContext).also { cache = it }
    }
}

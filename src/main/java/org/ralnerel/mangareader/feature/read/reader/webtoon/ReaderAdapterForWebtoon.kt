/*
 * Adapts pages from a PageLoader into RecyclerView rows that show each image in a tiling image
 * view. Binding resets the holder and then asks the loader for the page. Loaded and loading states
 * are shown at once, and later changes arrive through loader callbacks. Every holder registers
 * with the loader as a listener when it is created. Each callback is therefore dropped unless the
 * page position matches the holder's current binding position. When a file fails to decode, it is
 * converted once with FileConverter and then loaded again; a second failure shows an error
 * message.
 */
package org.ralnerel.mangareader.feature.read.reader.webtoon

import android.opengl.GLES10
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.feature.read.ReadActivity2
import org.ralnerel.mangareader.feature.read.reader.FileConverter
import org.ralnerel.mangareader.feature.read.reader.PageLoadListener
import org.ralnerel.mangareader.feature.read.reader.PageLoader
import org.ralnerel.mangareader.feature.read.reader.PageWrapper
import org.ralnerel.mangareader.utils.AppHelper
import org.ralnerel.mangareader.utils.FileLogger
import org.ralnerel.mangareader.utils.InternalLinkMovement

class ReaderAdapterForWebtoon(activity: ReadActivity2,
                              linkActivity: ReadActivity2) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val loader = PageLoader(activity)
    private val mMovement = InternalLinkMovement(linkActivity)

    init {
        // Ids equal positions, so an item's identity follows its position in the loader's wrapper
        // list.
        setHasStableIds(true)
    }

    override fun getItemCount() = loader.mWrappers.size

    override fun getItemId(position: Int) = position.toLong()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val pageHolder = holder as PageHolder
        // Clearing pageWrapper here, and in onViewRecycled, makes a late conversion callback for
        // this holder's previous page do nothing.
        pageHolder.pageWrapper = null
        pageHolder.ssiv.recycle()
        pageHolder.textView.visibility = View.GONE

        when (val wrapper = loader.requestPage(position)) {
            null -> Unit
            else -> when (wrapper.mState) {
                // A loaded page with no filename is shown as a failure, not an image.
                PageWrapper.STATE_LOADED -> if (wrapper.mFilename != null) {
                    pageHolder.onLoadingComplete(wrapper, false)
                } else {
                    pageHolder.onLoadingFail(wrapper, false)
                }
                PageWrapper.STATE_LOADING -> pageHolder.onLoadingStarted(wrapper, false)
                else -> Unit
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.reader_item_page_ex, parent, false)
        val pageHolder = PageHolder(view)
        pageHolder.textView.movementMethod = mMovement
        // The holder stays registered for its lifetime and receives events for every page, hence
        // the position checks in each callback.
        loader.addListener(pageHolder)
        return pageHolder
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        val pageHolder = holder as PageHolder
        pageHolder.pageWrapper = null
        pageHolder.ssiv.recycle()
        pageHolder.textView.visibility = View.GONE
        super.onViewRecycled(pageHolder)
    }

    class PageHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
            PageLoadListener, SubsamplingScaleImageView.OnImageEventListener, FileConverter.ConvertCallback {

        var pageWrapper: PageWrapper? = null
        private val maxBitmapSize by lazy {
            val size = IntArray(1)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, size, 0)
                if (size[0] == 0) {
                    size[0] = 4096
                }
            } else {
                GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, size, 0)
                size[0] = 0
            }
            return@lazy size[0]
        }
        val progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)
        val ssiv: WebtoonImageView = itemView.findViewById(R.id.imageView)
        val textView: TextView = itemView.findViewById(R.id.textView)

        init {
            ssiv.setOnImageEventListener(this)
            ssiv.setExecutor(Dispatchers.Default.asExecutor())
            ssiv.setEagerLoadingEnabled(!itemView.context.isLowRamDevice())
        }

        /**
         * The holder stores the page only here, and that is what lets onImageLoadError and
         * onConvertDone retry it later. The text and spinner stay visible until onImageLoaded
         * hides them.
         */
        override fun onLoadingComplete(page: PageWrapper, usePreview: Boolean) {
            if (page.position != bindingAdapterPosition) {
                return
            }
            textView.text = textView.context.getString(R.string.cache_initializing).uppercase(Locale.getDefault())
            textView.visibility = View.VISIBLE
            progressBar.visibility = View.VISIBLE
            progressBar.isIndeterminate = true
            pageWrapper = page
            ssiv.setImage(ImageSource.uri(page.mFilename!!).tilingEnabled())
        }

        override fun onReady() {
        }

        override fun onImageLoaded() {
            progressBar.visibility = View.GONE
            textView.visibility = View.GONE
        }

        override fun onPreviewLoadError(e: Exception) {
        }

        /**
         * On the first decode failure of a page with a file, the file is converted in the
         * background. mConverted, set in onConvertDone, sends any later failure to the error
         * message, so conversion runs at most once per wrapper.
         */
        override fun onImageLoadError(e: Exception) {
            if (pageWrapper != null && !pageWrapper!!.mConverted &&
                    pageWrapper!!.mFilename != null) {
                FileConverter.getInstance().convertAsync(pageWrapper!!.mFilename!!, this)
            } else {
                progressBar.visibility = View.GONE
                textView.visibility = View.VISIBLE
                val message = FileLogger.getInstance(itemView.context)
                        .getFailMessage(textView.context, e)
                textView.text = AppHelper.fromHtml(textView.context.getString(R.string.read_error, message))
            }
        }

        /**
         * On success the page is loaded again through onLoadingComplete. On failure the error path
         * is taken; because mConverted is now true, that path shows the message instead of
         * converting again.
         */
        override fun onConvertDone(success: Boolean) {
            if (pageWrapper != null) {
                pageWrapper!!.mConverted = true
                if (success) {
                    onLoadingComplete(pageWrapper!!, false)
                } else {
                    onImageLoadError(FileConverter.ConvertException())
                }
            }
        }

        override fun onTileLoadError(e: Exception) {
        }

        override fun onPreviewReleased() {
        }

        override fun onLoadingCancelled(page: PageWrapper, usePreview: Boolean) {
            if (page.position == bindingAdapterPosition) {
                progressBar.visibility = View.GONE
                textView.visibility = View.GONE
            }
        }

        override fun onLoadingFail(page: PageWrapper, usePreview: Boolean) {
            if (page.position == bindingAdapterPosition) {
                // A failed page with no stored error still reaches the same error display, through
                // a plain Exception.
                onImageLoadError(page.mError ?: Exception())
            }
        }

        override fun onLoadingStarted(page: PageWrapper, usePreview: Boolean) {
            if (page.position == bindingAdapterPosition) {
                textView.text = textView.context.getString(R.string.reading_initializing).uppercase(Locale.getDefault())
                textView.visibility = View.VISIBLE
                progressBar.visibility = View.VISIBLE
                progressBar.isIndeterminate = true
            }
        }

        /**
         * The first progress update switches the bar from indeterminate to the reported value.
         */
        override fun onProgressUpdated(page: PageWrapper, usePreview: Boolean, progress: Int) {
            if (page.position == bindingAdapterPosition) {
                progressBar.isIndeterminate = false
                progressBar.progress = progress
                textView.text = textView.context.getString(R.string.loading_progress_s, progress).uppercase(Locale.getDefault())
                progressBar.visibility = View.VISIBLE
                textView.visibility = View.VISIBLE
            }
        }

        companion object
    }

}

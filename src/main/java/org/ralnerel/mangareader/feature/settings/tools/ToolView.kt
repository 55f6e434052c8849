package org.ralnerel.mangareader.feature.settings.tools

import android.content.Context
import android.os.StatFs
import android.text.format.Formatter
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible

import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.feature.settings.util.SegmentedBarView

/**
 * The storage-usage panel: a bar of saved manga, page cache and other cache against the free
 * space, with a label for each. It measures the folders each time it is attached to a window.
 */
class ToolView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    class Usage(val bytes: Long, val percent: Float)

    class StorageUsage(
        val savedManga: Usage,
        val pagesCache: Usage,
        val otherCache: Usage,
        val available: Usage,
    )

    enum class FileSize {
        BYTES;

        fun format(context: Context, bytes: Long): String = Formatter.formatFileSize(context, bytes)
    }

    lateinit var bar: SegmentedBarView
    lateinit var labelStorage: TextView
    lateinit var labelPagesCache: TextView
    lateinit var labelOtherCache: TextView
    lateinit var labelAvailable: TextView
    val parentView: View
        get() = this

    init {
        orientation = VERTICAL
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        bar = findViewById(R.id.bar_storage)
        labelStorage = findViewById(R.id.label_storage)
        labelPagesCache = findViewById(R.id.label_pages_cache)
        labelOtherCache = findViewById(R.id.label_other_cache)
        labelAvailable = findViewById(R.id.label_available)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        refresh()
    }

    /** Measures the folders again and updates the bar and the labels. */
    fun refresh() {
        findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
            onStorageUsageChanged()
        }
    }

    fun segmentColor(index: Int): Int = ContextCompat.getColor(
        context, when (index) {
            1 -> R.color.storage_segment_saved
            2 -> R.color.storage_segment_pages
            else -> R.color.storage_segment_other
        }
    )

    fun folderSize(file: File): Long = computeSizeInternal(file)

    suspend fun collectStorageUsage(): StorageUsage {
        val savedBytes = savedStorageSize()
        val pagesBytes = cacheDirsSize()
        // The page cache lives inside the app cache dirs, so it is taken out of "other".
        val otherBytes = (appCacheSize() - pagesBytes).coerceAtLeast(0L)
        val availableBytes = runInterruptible(Dispatchers.IO) {
            runCatching { StatFs(context.filesDir.absolutePath).availableBytes }.getOrDefault(0L)
        }
        val total = (savedBytes + pagesBytes + otherBytes + availableBytes).toFloat()
        fun usage(bytes: Long) = Usage(bytes, if (total > 0f) bytes / total else 0f)
        return StorageUsage(usage(savedBytes), usage(pagesBytes), usage(otherBytes), usage(availableBytes))
    }

    companion object {
        /** Total size in bytes of the files under [file] (or of [file] itself); 0 if it is missing. */
        fun computeSizeInternal(file: File): Long {
            if (!file.exists()) return 0L
            return file.walkBottomUp().filter { it.isFile }.sumOf { it.length() }
        }
    }
}

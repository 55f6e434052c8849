package org.ralnerel.mangareader.utils.glide.disk

import android.content.Context
import java.io.File

/**
 * Used as the DiskLruCache size limit in ImageCacheManager.
 */
const val DISK_CACHE_MAX_SIZE = 50000L;

/** The folder of the page cache, on external cache storage when there is one. */
fun getCacheFile(context: Context): File =
	File(context.externalCacheDir ?: context.cacheDir, "uil-images")

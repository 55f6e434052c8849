package org.ralnerel.mangareader.utils.glide.disk

/**
 * Used as the DiskLruCache size limit in ImageCacheManager.
 */
const val MEMORY_CACHE_MAX_SIZE = 50000L;

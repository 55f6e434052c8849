/*
 * Totals the app's internal cache directory and every non-null external cache directory, measuring
 * each one on the IO dispatcher.
 */
package org.ralnerel.mangareader.feature.settings.tools

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible

internal suspend fun ToolView.appCacheSize(): Long {
    // The set drops a directory that is listed twice, so it is never counted twice.
    val cacheDirs = LinkedHashSet<File>()
    cacheDirs += context.cacheDir
    context.externalCacheDirs.filterNotNullTo(cacheDirs)
    var cacheSize = 0L
    cacheDirs.forEach {
        cacheSize += runInterruptible(Dispatchers.IO) {
            folderSize(it)
        }
    }
    return cacheSize
}

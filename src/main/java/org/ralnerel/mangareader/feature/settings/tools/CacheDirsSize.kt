/*
 * Totals the "uil-images" subdirectory of the internal cache and of each external cache directory,
 * so the result is part of what appCacheSize counts.
 */
package org.ralnerel.mangareader.feature.settings.tools

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible

internal suspend fun ToolView.cacheDirsSize(): Long {
    val cacheDirs = LinkedHashSet<File>()
    cacheDirs += File(context.cacheDir, "uil-images")
    // Null external entries are dropped before a child path is built, so no File is ever made
    // under a null parent.
    cacheDirs +=  context.externalCacheDirs.map { it?.let { File(it, "uil-images")} }.filterNotNull()
    var uilDirSize = 0L
    cacheDirs.forEach {
        uilDirSize += runInterruptible(Dispatchers.IO) { folderSize(it) }
    }
    return uilDirSize
}

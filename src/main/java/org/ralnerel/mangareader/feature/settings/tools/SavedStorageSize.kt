/*
 * Sums the "saved" directory in internal files storage and in each external files location,
 * leaving out any location that cannot be written.
 */
package org.ralnerel.mangareader.feature.settings.tools

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible

internal suspend fun ToolView.savedStorageSize(): Long {
    val savedStorageDirs = LinkedHashSet<File>()
    savedStorageDirs += File(context.filesDir,"saved")
    context.getExternalFilesDirs("saved").filterNotNullTo(savedStorageDirs)
    // File.canWrite is false for a path that does not exist, so missing locations add zero and are
    // never measured.
    savedStorageDirs.retainAll { it.canWrite() }

    // Sum the folder sizes of the remaining dirs
    var savedStorageSize = 0L
    savedStorageDirs.forEach {
        savedStorageSize += runInterruptible(Dispatchers.IO) { folderSize(it) }
    }
    return  savedStorageSize
}

package org.ralnerel.mangareader.feature.newchapter.work

import androidx.concurrent.futures.await
import androidx.work.WorkInfo
import androidx.work.WorkManager

/**
 * Reads the work infos of a unique work through the public WorkManager API.
 */
class WorkManagerHelper(private val workManager: WorkManager) {

    suspend fun getUniqueWorkInfoByName(uniqueName: String): List<WorkInfo> {
        val listenableFuture = workManager.getWorkInfosForUniqueWork(uniqueName)

        // Suspends until the future completes, without blocking the thread. A failed future throws
        // here.
        val list = listenableFuture.await()
        // A null result becomes an empty list.
        return list ?: emptyList()
    }

}

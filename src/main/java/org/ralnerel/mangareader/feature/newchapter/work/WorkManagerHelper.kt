package org.ralnerel.mangareader.feature.newchapter.work

import android.annotation.SuppressLint
import androidx.concurrent.futures.await
import androidx.work.WorkInfo
import androidx.work.impl.WorkManagerImpl

/**
 * WorkManagerImpl is a restricted library class, so the lint check is suppressed.
 */
@SuppressLint("RestrictedApi")
class WorkManagerHelper(workManager: WorkManagerImpl) {
    private val workManagerImpl: WorkManagerImpl = workManager

    suspend fun getUniqueWorkInfoByName(uniqueName: String): List<WorkInfo> {
        val listenableFuture = workManagerImpl.getWorkInfosForUniqueWork(uniqueName)

        // Suspends until the future completes, without blocking the thread. A failed future throws
        // here.
        val list = listenableFuture.await()
        // A null result becomes an empty list.
        return list ?: emptyList()
    }

}

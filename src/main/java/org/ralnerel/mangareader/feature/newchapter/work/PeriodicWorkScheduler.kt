/*
 * A suspending contract to check, schedule and cancel periodic work, with each call given the
 * application instance.
 */
package org.ralnerel.mangareader.feature.newchapter.work

import org.ralnerel.mangareader.OpenMangaApplication

internal interface PeriodicWorkScheduler {
    suspend fun isScheduled(application: OpenMangaApplication): Boolean

    suspend fun schedule(application: OpenMangaApplication)

    suspend fun unschedule(application: OpenMangaApplication)
}

/*
 * Registers the app's shared objects with Koin in two modules. appModule holds the provider
 * manager, the connection source, a Koin-backed WorkerFactory and the chapter sync worker.
 * dbModules holds the database and the two providers, each obtained through its getInstance with
 * the application context.
 */
package org.ralnerel.mangareader.di

import org.ralnerel.mangareader.core.db.AppDatabase
import org.ralnerel.mangareader.core.sources.ConnectionSource
import org.ralnerel.mangareader.feature.sync.chapter.worker.SyncChapterWorker
import org.ralnerel.mangareader.providers.FavouritesProvider
import org.ralnerel.mangareader.providers.NewChaptersProvider
import org.ralnerel.mangareader.providers.staff.MangaProviderManager
import androidx.work.WorkerFactory
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.workmanager.dsl.workerOf
import org.koin.androidx.workmanager.factory.KoinWorkerFactory
import org.koin.dsl.module

val appModule = module {
    single { MangaProviderManager() }
    // androidContext() only resolves when Koin was started with an Android context declared,
    // otherwise creating this singleton fails.
    single { ConnectionSource(androidContext()) }
    // WorkManager builds the workers through Koin (OpenMangaApplication.workManagerConfiguration).
    single<WorkerFactory> { KoinWorkerFactory() }
    // Lets KoinWorkerFactory build SyncChapterWorker, filling its constructor parameters from Koin
    // definitions.
    workerOf(::SyncChapterWorker)
}

val dbModules = module {
    single { AppDatabase.getInstance(androidContext()) }
    single { FavouritesProvider.getInstance(androidContext()) }
    single { NewChaptersProvider.getInstance(androidContext()) }
}

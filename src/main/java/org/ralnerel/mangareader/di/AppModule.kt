package org.ralnerel.mangareader.di

import org.ralnerel.mangareader.core.db.AppDatabase
import org.ralnerel.mangareader.core.sources.ConnectionSource
import org.ralnerel.mangareader.providers.FavouritesProvider
import org.ralnerel.mangareader.providers.NewChaptersProvider
import org.ralnerel.mangareader.providers.staff.MangaProviderManager
import org.koin.dsl.module

/**
 * Each single is built at most once per Koin container and then shared by every caller.
 */
val appModule = module {
    single { MangaProviderManager() }
    single { ConnectionSource() }
}

val dbModules = module {
    // get() resolves the database's constructor argument from the same container.
    single { AppDatabase(get()) }
    single { FavouritesProvider() }
    single { NewChaptersProvider() }
}

package org.ralnerel.mangareader

import org.junit.After
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.ralnerel.mangareader.core.db.AppDatabase
import org.ralnerel.mangareader.providers.FavouritesProvider
import org.ralnerel.mangareader.providers.HistoryProvider
import org.ralnerel.mangareader.providers.LocalMangaProvider
import org.ralnerel.mangareader.providers.NewChaptersProvider
import org.ralnerel.mangareader.providers.staff.MangaProviderManager
import org.ralnerel.mangareader.utils.MangaStore
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Base of the tests: Robolectric boots [OpenMangaApplication] from the manifest for each test. The
 * app keeps process-wide singletons (Koin, the database and the providers over it), which a real
 * process drops on exit; they are dropped here after each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: OpenMangaApplication get() = RuntimeEnvironment.getApplication() as OpenMangaApplication

    @After
    fun dropProcessState() {
        GlobalContext.stopKoin()
        AppDatabase.INSTANCE?.close()
        AppDatabase.INSTANCE = null
        listOf(HistoryProvider::class.java, FavouritesProvider::class.java, NewChaptersProvider::class.java,
            LocalMangaProvider::class.java, MangaStore::class.java, MangaProviderManager::class.java).forEach {
            it.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
    }
}

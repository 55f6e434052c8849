package org.ralnerel.mangareader

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import org.junit.After
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.ralnerel.mangareader.core.db.AppDatabase
import org.ralnerel.mangareader.feature.read.reader.PageLoader
import org.ralnerel.mangareader.providers.FavouritesProvider
import org.ralnerel.mangareader.providers.HistoryProvider
import org.ralnerel.mangareader.providers.LocalMangaProvider
import org.ralnerel.mangareader.providers.NewChaptersProvider
import org.ralnerel.mangareader.providers.staff.MangaProviderManager
import org.ralnerel.mangareader.utils.MangaStore
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.InjektScope
import uy.kohesive.injekt.registry.default.DefaultRegistrar

/**
 * Base of the tests: Robolectric boots [OpenMangaApplication] from the manifest for each test. The
 * app keeps process-wide singletons (Koin, the database and the providers over it), which a real
 * process drops on exit; they are dropped here after each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: OpenMangaApplication get() = RuntimeEnvironment.getApplication() as OpenMangaApplication

    companion object {
        /** Before the app starts, as the clients it builds keep the trust they are built with. */
        @JvmStatic
        @BeforeClass
        fun trustStubSite() = StubSite.trustStubCertificate()
    }

    @After
    fun dropProcessState() {
        GlobalContext.stopKoin()
        Glide.tearDown()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        Injekt = InjektScope(DefaultRegistrar())
        PageLoader::class.java.getDeclaredField("cache").apply { isAccessible = true }.set(null, null)
        AppDatabase.INSTANCE?.close()
        AppDatabase.INSTANCE = null
        ActivityBridge._instance = null
        // FileProvider keeps each authority's folders, which are this test's temporary ones.
        // The default view model factory keeps the first test's application.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        listOf(HistoryProvider::class.java, FavouritesProvider::class.java, NewChaptersProvider::class.java,
            LocalMangaProvider::class.java, MangaStore::class.java, MangaProviderManager::class.java).forEach {
            it.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
    }
}

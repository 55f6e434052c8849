/*
 * Checks that each provider installed from StubSite parses listings, search, details and pages. It
 * also checks that MangaProviderManager finds providers by id and by URL, and how failures
 * surface. install returns the installed list, 4 providers here, or null when the site cannot be
 * reached. All tests reach the manager singleton through the manager getter.
 */
package org.ralnerel.mangareader.providers

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.ralnerel.mangareader.AppTest
import org.ralnerel.mangareader.StubSite
import org.ralnerel.mangareader.preference.SourcePreferences
import org.ralnerel.mangareader.providers.staff.MangaProviderManager
import org.robolectric.shadows.ShadowToast
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

/** The providers scrape their sites; the registry and its look-ups. */
class ProvidersTest : AppTest() {
    private val manager get() = MangaProviderManager.getInstance(app)

    @Test
    fun providersScrapeTheirSites() = StubSite().use { site ->
        assertEquals(4, site.install(app)!!.size)
        assertTrue(Injekt.get<SourcePreferences>().sourcesStorageJson().get().contains("Madara Stub"))
        assertEquals(listOf("Team Stub", "Themesia Stub", "Madara Stub", "GProvider Stub"), manager.mProviders.map { it.name })
        // Each key is paired with a search word whose single hit must be the first listed manga.
        mapOf("team" to "blue", "them" to "green", "madara" to "night", "gprov" to "star").forEach { (key, query) ->
            val provider = manager.providers.get("org.ralnerel.mangareader.stub.$key", null)!!
            // A URL under the provider's path must resolve back to that same provider.
            assertEquals(provider, manager.providers.getByUrl(site.url("/$key/x")))
            val list = provider.getList(0, 0, 0)
            assertEquals(key, 2, list.size)
            assertEquals(key, list[0].name, provider.search(0, query)!!.single().name)
            // Details are taken for the second listed manga; its first chapter's name must end in
            // 1.
            val details = provider.getDetailedInfo(list[1])
            assertEquals(key, 2, details.chapters.size)
            assertTrue(key, details.chapters[0].name.endsWith("1"))
            val pages = provider.getPages(details.chapters[0].readLink).map { it.path.substringAfterLast('/') }
            // Page file names come in one of two forms, so both sets are accepted.
            assertTrue("$key $pages", pages == listOf("red.png", "blue.png") || pages == listOf("1.png", "2.png"))
        }
    }

    @Test
    fun madaraReadsChaptersAsItsFlagsSay() = StubSite().use { site ->
        site.install(app)
        val madara = manager.providers.get("org.ralnerel.mangareader.stub.madara", null)!!
        val manga = madara.getList(0, 0, 0)[0]
        listOf(Triple(true, false, "GET /madara/manga/night-city/"), Triple(false, false, "GET /madara/manga/night-city/ajax/chapters/"),
            Triple(false, true, "POST /madara/wp-admin/admin-ajax.php")).forEach { (inline, post, last) ->
            madara.paraWithoutAjax = inline
            madara.postRequestChapter = post
            assertEquals(2, madara.getDetailedInfo(manga).chapters.size)
            assertEquals(last, site.requested.last())
        }
        assertEquals("Night City", madara.getList(0, 0, 1).single().name)
    }

    @Test
    fun unreachableRepositoryAndBadPagesEndInTheErrorPath() {
        val site = StubSite()
        site.install(app)
        val team = manager.providers.get("org.ralnerel.mangareader.stub.team", null)!!
        // Requests to this path fail, and getDetailedInfo returns no chapters instead of throwing.
        site.failing += "/team/series/blue-sword/"
        val manga = team.getList(0, 0, 0)[0]
        assertTrue(team.getDetailedInfo(manga).chapters.isEmpty())
        site.close()
        // With the site closed, install gives null and shows the error toast.
        assertNull(site.install(app))
        assertEquals("حدث خطأ في الاتصال، حاول مجددا", ShadowToast.getTextOfLatestToast())
        // The providers from the earlier install remain registered.
        assertEquals(4, manager.mProviders.size)
    }
}

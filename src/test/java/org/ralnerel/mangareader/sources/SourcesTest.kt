/*
 * Robolectric tests of SourcesActivity reading a source index from a StubSite at /index.min.json,
 * which is registered through SourcePreferences.sourcesRepos. open replaces the repository set,
 * starts the screen and waits for the stub's four sources. The tests cover refresh and pick,
 * storage across two repositories through SourceApi, reordering with the divider through
 * OrderManager, the help link, clearing, and URL validation. names is shared with
 * ManualSourcesTest.
 */
package org.ralnerel.mangareader.sources

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.ralnerel.mangareader.AppTest
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.StubSite
import org.ralnerel.mangareader.feature.Screens
import org.ralnerel.mangareader.preference.SourcePreferences
import org.ralnerel.mangareader.providers.staff.MangaProviderManager
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

/** The names the sources list shows, in order (for this package's tests). */
internal fun names(activity: SourcesActivity): List<String> = activity.extensionRv.let { rv ->
    (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(R.id.provider_name)?.text?.toString() }
}

/** The sources screen over the stub repository. */
class SourcesTest : AppTest() {
    /**
     * A getter, so each use reads the preference as it is now.
     */
    private val repos get() = Injekt.get<SourcePreferences>().sourcesRepos()

    private fun open(site: StubSite): SourcesActivity {
        // set replaces the whole repository set, leaving this stub as the only one.
        repos.set(setOf(site.url("/index.min.json")))
        return Screens.start(SourcesActivity::class.java).also { activity ->
            Screens.waitFor("the sources") { names(activity).size == 4 }
        }
    }

    private fun row(activity: SourcesActivity, position: Int): RecyclerView.ViewHolder =
        activity.extensionRv.findViewHolderForAdapterPosition(position)!!

    @Test
    fun refreshListsTheRepositorySourcesAndPickReturnsOne() = StubSite().use { site ->
        val activity = open(site)
        // This order follows the stub's index.
        assertEquals(listOf("Team Stub", "Themesia Stub", "Madara Stub", "GProvider Stub"), names(activity))
        activity.toolbar.menu.performIdentifierAction(R.id.menu_refresh_sources, 0)
        // Checked before any idling, so the progress bar must show as soon as the menu action
        // runs.
        assertTrue(activity.findViewById<View>(R.id.url_progress).visibility == View.VISIBLE)
        Screens.waitFor("the refresh") { activity.findViewById<View>(R.id.url_progress).visibility != View.VISIBLE }
        // Two fetches of the index: one when the screen opened and one from the refresh.
        assertEquals(2, site.requested.count { it == "GET /index.min.json" })
        row(activity, 2).itemView.performClick()
        // Picking row 2 finishes the screen with result code 132 and the position 2 in the intent.
        assertEquals(132, shadowOf(activity).resultCode)
        assertEquals(2, shadowOf(activity).resultIntent.getIntExtra("key_intent_open_source", -1))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun sourcesOfEveryRepositoryAreStored() = StubSite().use { one ->
        StubSite().use { two ->
            repos.set(setOf(one.url("/index.min.json"), two.url("/index.min.json")))
            // Runs findAvailableSources to the end before the stored list is read back.
            runBlocking { SourceApi(app).findAvailableSources() }
            // Dropping the last path segment of each baseUrl leaves the stub's base, so each
            // repository must have supplied sources.
            assertEquals(setOf(one.base, two.base), SourceApi(app).getSourcesDB().map { it.baseUrl.substringBeforeLast('/') }.toSet())
        }
    }

    @Test
    fun reorderAndDividerAreSaved() = StubSite().use { site ->
        val activity = open(site)
        val mgr = MangaProviderManager.getInstance(app)
        // OrderManager is built over the screen's adapter and the manager's own provider list, so
        // moves change that list.
        val order = SourcesActivity.OrderManager(activity.mAdapter, mgr.mProviders)
        // Moves GProvider Stub from row 3 to the top.
        assertTrue(order.onMove(activity.extensionRv, row(activity, 3), row(activity, 0)))
        Screens.idle()
        // Row 4 lies past the four sources. Moving it to row 2 leaves two providers above it,
        // which providersCount then reports.
        assertTrue(order.onMove(activity.extensionRv, row(activity, 4), row(activity, 2)))
        // update reloads the order from storage, proving the moves were saved.
        mgr.update()
        assertEquals(listOf("GProvider Stub", "Team Stub", "Themesia Stub", "Madara Stub"), mgr.mProviders.map { it.name })
        assertEquals(2, mgr.providersCount)
    }

    @Test
    fun helpAndClearRemovingTheRepositoryAndItsSources() = StubSite().use { site ->
        val activity = open(site)
        activity.toolbar.menu.performIdentifierAction(R.id.menu_web, 0)
        assertEquals("www.google.com", shadowOf(activity).nextStartedActivity.data!!.host)
        activity.toolbar.menu.performIdentifierAction(R.id.menu_delete, 0)
        // Confirms the clear dialog.
        Screens.alert().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        Screens.waitFor("the empty screen") { activity.findViewById<View>(R.id.no_data).visibility == View.VISIBLE }
        assertTrue(repos.get().isEmpty())
        // Clearing empties both the repository set and the stored source JSON.
        assertTrue(Injekt.get<SourcePreferences>().sourcesStorageJson().get().isEmpty())
        assertFalse(activity.extensionRv.isShown)
    }

    @Test
    fun repositoryAndSiteFieldsAreValidated() = StubSite().use { site ->
        val activity = Screens.start(SourcesActivity::class.java)
        activity.findViewById<View>(R.id.add_source_btn).performClick()
        Screens.idle()
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<SourceDialog>().single()
        dialog.postiveBtn.performClick()
        // An empty field gets an error on the EditText rather than a toast.
        assertEquals(app.getString(R.string.domain_not_entered), dialog.urlEditText.error)
        dialog.urlEditText.setText(site.url("/index.min.json"))
        dialog.postiveBtn.performClick()
        Screens.idle()
        // A full index URL is refused as a site address with this toast.
        assertEquals("الرابط غير معتمد، تأكد من اضافته بشكل صحيح", ShadowToast.getTextOfLatestToast())
        dialog.urlEditText.setText("index.min.json")
        dialog.postiveBtn.performClick()
        Screens.idle()
        // Text without a host gets a different toast.
        assertEquals("عنوان URL غير صالح", ShadowToast.getTextOfLatestToast())
        // Neither attempt stored a repository.
        assertTrue(repos.get().isEmpty())
    }
}

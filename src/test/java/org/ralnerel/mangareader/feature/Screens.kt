package org.ralnerel.mangareader.feature

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.ralnerel.mangareader.core.db.AppDatabase
import org.ralnerel.mangareader.core.db.entity.FavouriteInfo
import org.ralnerel.mangareader.core.db.entity.HistoryInfo
import com.google.android.material.navigation.NavigationView
import java.io.File
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.StubSite
import org.ralnerel.mangareader.feature.main.MainActivity
import org.ralnerel.mangareader.feature.preview.PreviewActivity2
import org.ralnerel.mangareader.feature.read.ReadActivity2
import org.robolectric.android.controller.ActivityController
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** Shared steps of the screen tests: start an activity, wait for its background work, seed rows. */
object Screens {
    val db: AppDatabase get() = AppDatabase.getInstance(RuntimeEnvironment.getApplication())

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get().also { idle() }

    fun idle() = ShadowLooper.idleMainLooper()

    /** Runs the main looper until [done] holds; the app's background threads are real. */
    fun waitFor(what: String, seconds: Int = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /** Clicks an item of the action mode bar (shown or in its overflow). */
    fun clickActionItem(activity: Activity, id: Int) {
        idle()
        fun find(v: View): ActionMenuView? = (v as? ActionMenuView)?.takeIf { it.menu.findItem(id) != null }
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val bar = find(activity.window.decorView)!!
        bar.menu.performIdentifierAction(id, 0)
        idle()
    }

    /** Picks an entry of the drawer as its user taps it. */
    fun drawer(activity: Activity, id: Int) {
        activity.findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(id, 0)
        idle()
    }

    /** Answers the document picker the activity started last with this file. */
    fun pick(activity: Activity, file: File) {
        idle()
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** Lays a list out so its rows exist, and returns the view holder at [position]. */
    fun row(list: RecyclerView, position: Int): RecyclerView.ViewHolder {
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        return list.findViewHolderForAdapterPosition(position)!!
    }

    /** Taps an item of a toolbar menu (shown or in its overflow). */
    fun clickMenu(toolbar: Toolbar, id: Int) {
        toolbar.menu.performIdentifierAction(id, 0)
        idle()
    }

    /** Installs the stub site and opens its first manga from the main list, as its user taps it. */
    fun openPreview(site: StubSite): PreviewActivity2 {
        site.install(RuntimeEnvironment.getApplication())
        return openPreview(start(MainActivity::class.java))
    }

    fun openPreview(main: MainActivity): PreviewActivity2 {
        waitFor("list") { main.mListLoader.mList.size == 2 }
        row(main.findViewById(R.id.recyclerView), 0).itemView.performClick()
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(MainActivity.REQUEST_PREVIEW, started.requestCode)
        val preview = start(PreviewActivity2::class.java, started.intent)
        waitFor("details") { preview.mChaptersAdapter.itemCount == 2 }
        return preview
    }

    /** Opens a chapter of the preview in the reader and waits for its first page file. */
    fun openReader(preview: PreviewActivity2, chapter: Int): ActivityController<ReadActivity2> {
        row(preview.findViewById(R.id.recyclerView_chapters), chapter).itemView.performClick()
        val reader = Robolectric.buildActivity(ReadActivity2::class.java, shadowOf(preview).nextStartedActivity).setup()
        waitFor("pages") { reader.get().mReader.itemCount == 2 && reader.get().mReader.getItem(0).mFilename != null }
        return reader
    }

    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()

    fun alert(): AlertDialog = dialog() as AlertDialog

    fun favourite(id: Int, name: String, category: Int) = db.favouritesDao().upsert(
        FavouriteInfo(id, name, "", "", "p", "", "/m/$id", id.toLong(), 0, 0, 0, category)
    )

    fun history(id: Long, name: String) = db.historyDao().upsert(
        HistoryInfo(id, name, "", "", "", "p", "/m/$id", id, 0, 0, 1, null, 0, 0, 0, false)
    )
}

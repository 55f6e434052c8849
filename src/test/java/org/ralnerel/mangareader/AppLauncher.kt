package org.ralnerel.mangareader

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.PreferenceManager
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The README's start command: does the host's part and no more. Robolectric boots the application
 * from the manifest; this starts the LAUNCHER activity, lets it hand on, prints the texts of the
 * screen that shows and writes a screenshot (target/screenshot.png, or -Dscreenshot=path).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The sources repository setting (default preferences, key sources_repos), as on a device.
        System.getProperty("sources.repo")?.let {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putStringSet("sources_repos", setOf(it)).commit()
        }
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var controller: ActivityController<Activity>? = null
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            controller = Robolectric.buildActivity(type, intent).setup()
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
            intent = shadowOf(controller.get()).nextStartedActivity
        }
        // The start's background work (sources, lists) runs on real threads: five seconds for it to
        // end, idling the main looper. The controller follows a recreate (the sources migration).
        val end = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        val activity = controller!!.get()
        val root = activity.window.decorView
        println("Screen: " + activity.javaClass.name)
        texts(root).forEach { println(it) }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(System.getProperty("screenshot") ?: "target/screenshot.png")
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + file.absolutePath)
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

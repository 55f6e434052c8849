package org.ralnerel.mangareader.feature.main

import android.content.Intent
import androidx.core.view.GravityCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.sources.SourcesActivity

/**
 * Runs one of three actions, chosen by action: 0 shows the usage dialog, 1 opens the start drawer,
 * and any other value loads the genre tags.
 */
class MainActivityRunnable(private val activity: MainActivity, private val action: Int) :
    Runnable {
    override fun run() {
        when (action) {
            0 -> {
                MaterialAlertDialogBuilder(activity).run {
                    setTitle(R.string.app_name)
                    setMessage(R.string.app_usage_info)
                    setPositiveButton(R.string.settings) { _, _ ->
                        activity.startActivityForResult(
                            Intent(
                                activity,
                                SourcesActivity::class.java
                            ),
                            MainActivity.REQUEST_SOURCES
                        )
                    }
                    show()
                }
            }

            1 -> {
                activity.mDrawerLayout.openDrawer(GravityCompat.START)
            }

            else -> {
                // Every action other than 0 or 1 lands here, negative values included.
                activity.mGenresAdapter.initAsyncTags(activity)
            }
        }
    }

}

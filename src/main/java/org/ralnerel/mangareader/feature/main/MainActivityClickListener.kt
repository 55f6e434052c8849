package org.ralnerel.mangareader.feature.main

import android.content.Context
import android.view.View
import android.preference.PreferenceManager

/**
 * Action 0 hides suggestions and any other value shows them again. Both branches write the same
 * key in the default preferences file; true means the suggestions work runs (WorkScheduleManager,
 * SuggestionsWorker).
 */
class MainActivityClickListener(private val activity: MainActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                // apply() writes to disk asynchronously, but a read right after already sees the
                // new value.
                activity.getSharedPreferences(
                    PreferenceManager.getDefaultSharedPreferencesName(
                        activity
                    ),
                    Context.MODE_PRIVATE,
                ).edit()
                    .putBoolean("hide_suggestions", false)
                    .apply()
            }
            else -> {
                activity.getSharedPreferences(
                    PreferenceManager.getDefaultSharedPreferencesName(
                        activity
                    ),
                    Context.MODE_PRIVATE,
                ).edit()
                    .putBoolean("hide_suggestions", true)
                    .apply()
            }
        }
    }
}

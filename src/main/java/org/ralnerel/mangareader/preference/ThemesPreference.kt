package org.ralnerel.mangareader.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.ListPreference
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.preference.model.ThemeMode

/**
 * The theme choice (key `pref_app_theme`): stores a [ThemeMode] name, which
 * [UiPreferences.themeMode] reads and the application applies as the night mode.
 */
class ThemesPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ListPreference(context, attrs) {

    init {
        entries = arrayOf(
            context.getString(R.string.theme_mode_light),
            context.getString(R.string.theme_mode_dark),
            context.getString(R.string.theme_mode_system),
        )
        entryValues = ThemeMode.values().map { it.name }.toTypedArray()
    }
}

package org.ralnerel.mangareader.preference

import org.ralnerel.mangareader.preference.model.ThemeMode

class UiPreferences(private val preferenceStore: PreferenceStore) {

    /** The theme chosen on the appearance screen ([ThemesPreference], key `pref_app_theme`). */
    fun themeMode(): Preference<ThemeMode> =
        preferenceStore.getEnum("pref_app_theme", ThemeMode.SYSTEM)
}

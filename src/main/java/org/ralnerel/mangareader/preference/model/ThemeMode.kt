/*
 * ThemesPreference pairs its labels with these names by position: light, dark, system.
 */
package org.ralnerel.mangareader.preference.model

enum class ThemeMode {
    LIGHT,
    DARK,
    SYSTEM,
}

/*
 * Holds the source preferences that the sources view model reads and clears.
 */
package org.ralnerel.mangareader.sources.interactor

import org.ralnerel.mangareader.preference.SourcePreferences

class CreateExtensionRepo(
    val preferences: SourcePreferences
) {
    companion object
}

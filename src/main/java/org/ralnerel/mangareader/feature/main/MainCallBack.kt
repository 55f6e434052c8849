package org.ralnerel.mangareader.feature.main

/**
 * What MainViewModel.migrate asks of its host once the sources have been migrated.
 */
interface MainCallBack {
    fun recreate()
}

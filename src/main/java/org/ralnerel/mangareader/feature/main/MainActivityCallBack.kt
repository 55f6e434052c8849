package org.ralnerel.mangareader.feature.main

/**
 * Rebuilds the main activity once the sources migration has finished.
 */
class MainActivityCallBack(private val activity: MainActivity) : MainCallBack {
    override fun recreate() {
        activity.recreate()
    }
}

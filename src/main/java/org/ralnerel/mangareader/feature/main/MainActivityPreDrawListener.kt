/*
 * Sets MainActivity.ready at the root's first pre-draw pass, then unregisters itself so it fires
 * once.
 */
package org.ralnerel.mangareader.feature.main

import android.view.ViewTreeObserver

class MainActivityPreDrawListener(private val activity: MainActivity) :
	ViewTreeObserver.OnPreDrawListener {
	override fun onPreDraw(): Boolean {
		activity.ready = true
		activity.root.viewTreeObserver.removeOnPreDrawListener(this)
		// Returning true lets this draw pass go ahead.
		return true
	}
}

/*
 * Shows a long bottom toast about connectivity for the last opened history entry, using the task's
 * activity for strings and display.
 */
package org.ralnerel.mangareader.feature.main

import android.view.Gravity
import android.widget.Toast
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.core.db.entity.HistoryInfo
import org.ralnerel.mangareader.core.network.NetworkUtils

class OpenLastTaskRunnable(
	private val task: MainActivity.OpenLastTask,
	private val checkConnection: Boolean,
	private val info: HistoryInfo
) : Runnable {
	override fun run() {
		// With checkConnection set, a toast appears only when NetworkUtils reports no connection;
		// when connected, run does nothing.
		if (checkConnection) {
			if (!NetworkUtils.checkConnection()) {
				task.activity.showToast(
					Gravity.BOTTOM,
					Toast.LENGTH_LONG,
					task.activity.getString(R.string.no_connection_to_cache)
				)
			}
		} else {
			// Without the check this toast is always shown, with info.chapter formatted into the
			// message.
			task.activity.showToast(
				Gravity.BOTTOM,
				Toast.LENGTH_LONG,
				task.activity.getString(R.string.no_internet_connection_to_load_manga_info, info.chapter)
			)
		}
	}
}

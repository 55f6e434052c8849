package org.ralnerel.mangareader.feature.main

import android.view.Gravity
import android.widget.Toast
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.core.db.entity.HistoryInfo
import org.ralnerel.mangareader.core.network.NetworkUtils
import org.ralnerel.mangareader.utils.ProgressAsyncTask

class OpenLastTaskRunnable(
	private val task: MainActivity.OpenLastTask,
	private val checkConnection: Boolean,
	private val info: HistoryInfo
) : Runnable {
	override fun run() {
		val target: ProgressAsyncTask = task
		// With checkConnection set, a toast appears only when the connection check fails; without
		// it, the chapter toast always shows.
		if (checkConnection) {
			if (!NetworkUtils.checkConnection()) {
				target.activity.showToast(
					Gravity.BOTTOM,
					Toast.LENGTH_LONG,
					target.activity.getString(R.string.no_connection_to_cache)
				)
			}
		} else {
			target.activity.showToast(
				Gravity.BOTTOM,
				Toast.LENGTH_LONG,
				target.activity.getString(R.string.no_internet_connection_to_load_manga_info, info.chapter)
			)
		}
	}
}

/*
 * Handles a click on a list tip through the MainActivity.ListTipHelper, whose activity hosts
 * whatever opens. The action fixed at construction picks between a settings screen and a
 * recommendations dialog.
 */
package org.ralnerel.mangareader.feature.main

import android.view.View
import org.ralnerel.mangareader.feature.settings.main.SettingsActivity2
import org.ralnerel.mangareader.feature.settings.main.dialog.RecommendationsPrefDialog

class ListTipClickListener(
	private val helper: MainActivity.ListTipHelper,
	private val action: Int
) : View.OnClickListener {
	override fun onClick(v: View) {
		// Action 0 opens settings; any other value, not just 1, shows the recommendations dialog.
		if (action == 0) {
			SettingsActivity2.openSettings(
				helper.activity,
				0,
				5
			)
		} else {
			// The helper's activity fills both constructor arguments, and only the dialog's
			// mDialog is shown.
			RecommendationsPrefDialog(helper.activity, helper.activity).mDialog.show()
		}
	}
}

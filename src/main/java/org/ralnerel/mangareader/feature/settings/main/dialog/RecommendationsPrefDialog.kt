package org.ralnerel.mangareader.feature.settings.main.dialog

import android.app.Activity
import android.content.Context

import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import org.ralnerel.mangareader.R

/**
 * Asks whether suggested manga may be looked for in the background: the choice is the default
 * preference `hide_suggestions`, which the suggestions worker and its scheduler read (true lets
 * the worker run). Built on construction; show it with `mDialog.show()`.
 */
class RecommendationsPrefDialog(context: Context, activity: Activity) {

    @JvmField
    val mDialog: AlertDialog

    init {
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        val checked = booleanArrayOf(prefs.getBoolean("hide_suggestions", true))
        mDialog = MaterialAlertDialogBuilder(context)
            .setTitle(R.string.suggestions)
            .setMultiChoiceItems(
                arrayOf<CharSequence>(context.getString(R.string.recommendations_enable)),
                checked
            ) { _, _, isChecked -> checked[0] = isChecked }
            .setPositiveButton(R.string.save) { dialog, _ ->
                prefs.edit().putBoolean("hide_suggestions", checked[0]).apply()
                dialog.dismiss()
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }
}

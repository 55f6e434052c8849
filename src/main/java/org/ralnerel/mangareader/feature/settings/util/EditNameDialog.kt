package org.ralnerel.mangareader.feature.settings.util

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import org.ralnerel.mangareader.R

/**
 * Asks for a name (a new one when [name] is null, else a rename of [name]) and shows itself at
 * once. Save hands the trimmed, non-empty text and the dialog to [callback], which dismisses the
 * dialog when it accepts the name.
 */
class EditNameDialog(
    context: Context,
    name: String?,
    private val callback: (String, DialogInterface) -> Unit
) {
    val dialog: AlertDialog

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_name, null)
        val editText = view.findViewById<EditText>(R.id.editText_name)
        editText.setText(name)
        editText.setSelection(editText.text.length)
        dialog = MaterialAlertDialogBuilder(context)
            .setTitle(if (name == null) R.string.topic_add else R.string.topic_rename)
            .setView(view)
            .setPositiveButton(R.string.save, null)
            .setNegativeButton(R.string.cancel, null)
            .create()
        dialog.setOnShowListener {
            // Set here rather than through the builder, so an empty name leaves the dialog open.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val text = editText.text.toString().trim()
                if (text.isEmpty()) {
                    editText.error = context.getString(R.string.topic_name_empty)
                } else {
                    callback(text, dialog)
                }
            }
        }
        dialog.show()
    }
}

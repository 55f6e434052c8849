/*
 * Click handler for a text-entry dialog's button, working in one of two modes chosen by action:
 * renaming a manual source or entering a new repository name. Input is trimmed first. Invalid
 * input leaves the dialog open with an error or a toast, and valid input goes to the supplied
 * callback.
 */
package org.ralnerel.mangareader.sources

import android.app.Dialog
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.core.extention.getString
import org.ralnerel.mangareader.sources.model.ManualSource

/**
 * action sets the meaning of arg1..arg3. For 0 they are the callback, the source to rename and
 * the CreateSourceDialog. Otherwise they are the existing repo name, the callback and the
 * AlertDialog.
 */
class CreateSourceDialogClickListener(val text: EditText, var arg1: Any?, var arg2: Any?,var arg3: Any?,var action: Int):View.OnClickListener  {
    override fun onClick(view: View) {
        when (action){
            0 -> {

                val sourceNameText = text.text.toString().trim()
                // An empty name shows an error on the field and keeps the dialog open.
                if (sourceNameText.isEmpty()){
                    text.error = getString (R.string.required)
                }
                else {
                    Log.e("createSource"," text ".plus(sourceNameText))
                    // The trimmed text replaces the first constructor property of the copied
                    // source.
                    val editManSource = (arg2 as ManualSource?)!!.copy(sourceNameText)
                    (arg1 as ((ManualSource) -> Unit)).invoke(editManSource)
                    (arg3 as CreateSourceDialog).dialog.dismiss()
                }

            }
             else -> {
                val trimmed = text.text.toString().trim()
                 // Checks run in order: blank, contains a comma, equals the existing name exactly
                 // (case-sensitive). The first failure shows its toast and stops, and only input
                 // passing all three reaches the callback.
                 if (trimmed.isBlank()) SourceDialog.showToast(view.context, R.string.missing_repo_name, Toast.LENGTH_SHORT) else if (trimmed.contains(","))
                    SourceDialog.showToast(view.context, R.string.invalid_characters, Toast.LENGTH_SHORT) else if (arg1 as String? != null && arg1 as String? == trimmed)
                    SourceDialog.showToast(view.context, R.string.repository_already_exists, Toast.LENGTH_SHORT) else {
                    (arg2 as ((String, Dialog) -> Unit)?)!!.invoke(trimmed,arg3 as AlertDialog)
                }
            }
        }

    }
}

/*
 * Material dialog builder that keeps the AlertDialog returned by show() so click listeners can
 * dismiss it later. dialog is unset until show() runs.
 */
package org.ralnerel.mangareader.sources

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class CreateSourceDialog(context: Context,themeResId:Int):MaterialAlertDialogBuilder(context,themeResId) {
     lateinit var dialog: AlertDialog

     override fun show(): AlertDialog {
         dialog = super.show()
         return dialog
     }
 }

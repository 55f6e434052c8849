/*
 * Material dialog builder that carries optional references to its own buttons, URL field and input
 * layout for the caller to fill, and records the AlertDialog from show().
 */
package org.ralnerel.mangareader.sources

import android.content.Context
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout

class EditDialog( context: Context, themeResId:Int):MaterialAlertDialogBuilder(context,themeResId) {
     var postiveBtn: MaterialButton? = null
     var cancelBtn: MaterialButton? = null
     var urlEditText: EditText? = null
     var textInputLayout: TextInputLayout? = null
     /**
      * Null until show() runs. EditDialogClickListener checks it before dismissing.
      */
     var dialog: AlertDialog? = null

     override fun show(): AlertDialog {
         dialog = super.show()
         return dialog!!
     }
 }

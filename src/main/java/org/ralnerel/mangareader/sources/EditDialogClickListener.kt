package org.ralnerel.mangareader.sources

import android.view.View
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * action 0 expects an EditDialog and dismisses it only while showing. Other values expect an
 * already shown CreateSourceDialog.
 */
class EditDialogClickListener( var builder: MaterialAlertDialogBuilder,var action: Int):View.OnClickListener  {
    override fun onClick(view: View) {
        when (action){
            0 -> { val editDialog = builder as EditDialog
                if (editDialog.dialog != null && editDialog.dialog!!.isShowing) {
                        editDialog.dialog?.dismiss()
                }

            }
             else -> { (builder as CreateSourceDialog).dialog.dismiss()
            }
        }

    }
}

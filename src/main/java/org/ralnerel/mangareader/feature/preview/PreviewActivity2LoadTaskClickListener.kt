/*
 * Click handler whose behaviour is fixed at construction by an action code: some codes copy the
 * activity's manga name to the system clipboard, and the rest only show a short toast. It reads
 * mManga at click time, so a later reassignment of the manga is seen.
 */
package org.ralnerel.mangareader.feature.preview

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context.CLIPBOARD_SERVICE
import android.view.View
import android.widget.Toast

/**
 * JvmField exposes activity as a plain public field with no getter for Java callers.
 */
class PreviewActivity2LoadTaskClickListener ( @JvmField
val activity: PreviewActivity2,val action: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        // Only actions 2 and 3 copy the manga name to the clipboard and show a toast containing
        // that name. Every other action, including unknown values, shows the same fixed message.
        // The clip label is identical in both copy branches.
        when (action) {
            0 -> {
                Toast.makeText(activity, "عفوا، تم حجب هذا العمل..", Toast.LENGTH_SHORT
                ).show()
            }
            1 -> {
                Toast.makeText(activity, "عفوا، تم حجب هذا العمل..", Toast.LENGTH_SHORT
                ).show()
            }
            2 -> {
                val clipboard = activity.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                // The first argument is only the clip's label; the copied text is the manga name.
                val clip = ClipData.newPlainText("إسم العمل", activity.mManga.name)
                // Setting the primary clip replaces whatever the clipboard held before.
                clipboard.setPrimaryClip(clip)

                Toast.makeText(
                    activity,
                    "تم نسخ " + activity.mManga.name,
                    Toast.LENGTH_SHORT
                ).show()
            }

            3 -> {
                val clipboard = activity.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("إسم العمل", activity.mManga.name)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(
                    activity,
                    "تم نسخ " + activity.mManga.name,
                    Toast.LENGTH_SHORT
                ).show()
            }

            // Action 4 is listed separately but matches the else branch.
            4->{Toast.makeText(activity, "عفوا، تم حجب هذا العمل..", Toast.LENGTH_SHORT
            ).show()}
             else -> {Toast.makeText(activity, "عفوا، تم حجب هذا العمل..", Toast.LENGTH_SHORT
            ).show()}
        }
    }

}

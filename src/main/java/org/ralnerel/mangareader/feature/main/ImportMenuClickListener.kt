/*
 * Shows a dialog offering to import zip/cbz archives from device storage. Confirming opens a file
 * picker, and cancelling only closes the dialog.
 */
package org.ralnerel.mangareader.feature.main

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.Toast
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.ralnerel.mangareader.feature.fileselect.FileSelectActivity

class ImportMenuClickListener(private val activity: MainActivity) :
    View.OnClickListener {
    override fun onClick(v: View) {
        MaterialAlertDialogBuilder(activity).run {
            setTitle("إستيراد")
            setMessage("يمكنك استيراد اعمال من ذاكرة الجهاز بصيغة zip/cbz")
            setPositiveButton("إستيراد") { _, _ ->
                try {
                    // API 29 and above use the activity's registered launcher with the two archive
                    // MIME types. Older versions open the in-app file browser with an extension
                    // filter.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        activity.pickCbzForAndroidScope.launch(arrayOf("application/x-cbz", "application/zip"))
                    } else {
                        // The chosen file comes back to the activity as a result under
                        // REQUEST_IMPORT.
                        activity.startActivityForResult(
                            Intent(activity, FileSelectActivity::class.java)
                                .putExtra("filter", "cbz;zip"),
                            MainActivity.REQUEST_IMPORT
                        )
                    }
                } catch (e: ActivityNotFoundException) {
                    // Only a missing handler activity is caught, and it is reported as a long
                    // toast with the exception message.
                    Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
                }
            }
            setNegativeButton("إلغاء", null)
            show()
        }
    }
}

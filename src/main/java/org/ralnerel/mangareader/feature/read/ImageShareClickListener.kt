/*
 * Shares one reader page image through the system chooser. It reuses ContentShareHelper's intent
 * and sets an image type. It attaches the file as a FileProvider content URI and grants read
 * permission on that URI, so the receiving app can open it without storage access.
 */
package org.ralnerel.mangareader.feature.read

import android.content.Intent
import android.view.View
import androidx.core.content.FileProvider

import java.io.File

import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.helpers.ContentShareHelper

class ImageShareClickListener(val activity: ReadActivity2, val file: File):View.OnClickListener{
    override fun onClick(v: View) {
        val shareHelper: ContentShareHelper = ContentShareHelper(activity)
        shareHelper.mIntent.setType("image/*")
        // The image goes to the chooser's target app as a content URI of the app's FileProvider
        // under EXTRA_STREAM.
        shareHelper.mIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, ContentShareHelper.AUTHORITY, file))
        shareHelper.mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(
            Intent.createChooser(
                shareHelper.mIntent,
                activity.getString(
                    R.string.action_share
                )
            )
        )
    }
}

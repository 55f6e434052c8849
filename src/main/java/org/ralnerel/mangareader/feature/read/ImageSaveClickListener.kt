package org.ralnerel.mangareader.feature.read

import android.content.Intent
import android.net.Uri
import android.view.View

import java.io.File

import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.helpers.ContentShareHelper

class ImageSaveClickListener(val one:Any,val two:Any):View.OnClickListener{
    override fun onClick(v: View) {
        // one must be a ReadActivity2 and two a File; any other type throws ClassCastException on
        // click.
        val activity=one as ReadActivity2
        val file=two as File
        val shareHelper: ContentShareHelper = ContentShareHelper(activity)
        shareHelper.mIntent.setType("image/*")
        // The image goes to the chooser's target app as a file URI under EXTRA_STREAM.
        shareHelper.mIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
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

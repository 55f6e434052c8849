/*
 * Opens PreviewActivity2 for the tapped manga and waits for a result under REQUEST_PREVIEW.
 */
package org.ralnerel.mangareader.feature.main

import android.content.Intent
import org.ralnerel.mangareader.feature.manga.domain.MangaInfo
import org.ralnerel.mangareader.feature.preview.PreviewActivity2
import org.ralnerel.mangareader.utils.choicecontrol.ViewListener

class PreviewOpenListener(private val activity: MainActivity) : ViewListener {
    override fun onClick(info: MangaInfo) {
        activity.startActivityForResult(
            Intent(activity, PreviewActivity2::class.java).apply {
                // The keys of the manga info bundle become the intent's extras, so the preview
                // reads them straight from its intent.
                putExtras(info.toBundle())
            },
            MainActivity.REQUEST_PREVIEW
        )
    }
}

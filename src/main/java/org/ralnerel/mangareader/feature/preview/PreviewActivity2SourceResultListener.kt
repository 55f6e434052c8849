/*
 * Applies a manual source chosen in a fragment to the activity's manga: it parses the source from
 * JSON in the result bundle, moves the manga's URLs and provider over to it, refreshes the screen
 * and sets a result for the caller.
 */
package org.ralnerel.mangareader.feature.preview

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentResultListener
import com.google.gson.Gson
import org.ralnerel.mangareader.sources.manual.helper.getHostWithoutProtocolAndPath
import org.ralnerel.mangareader.sources.model.ManualSource

internal class PreviewActivity2SourceResultListener( private val activity: PreviewActivity2 ) :
    FragmentResultListener {
    override fun onFragmentResult(
        requestKey: String,
        bundle: Bundle
    ) {
        val jsonManualSource = bundle.getString("source_key_request_code", null)
        // A missing or empty value ends the callback with nothing changed; the request key is
        // never checked.
        if (!jsonManualSource.isNullOrEmpty()) {
            val gson = Gson()
            val manualSource: ManualSource = gson.fromJson(jsonManualSource, ManualSource::class.java)

            // This is the same object as mManga, so the edits below change it in place.
            var mangaToMigrate = activity.mManga
            try {
                val baseUrl = getHostWithoutProtocolAndPath(manualSource.baseUrl)
                val mangaOriginalUrl = getHostWithoutProtocolAndPath(mangaToMigrate.path)
                if (null != mangaOriginalUrl && null!= baseUrl) {
                    // Every occurrence of the manga's helper-derived host string is swapped for
                    // the source's, in both the path and the preview URL.
                    mangaToMigrate.path = mangaToMigrate.path.replace(mangaOriginalUrl, baseUrl)
                    mangaToMigrate.preview = mangaToMigrate.preview.replace(mangaOriginalUrl, baseUrl)
                }
                mangaToMigrate.provider = manualSource.repoId ?: manualSource.id.toString()
            } catch (e: Exception) {
                // A failure part way leaves earlier edits in place, and the screen still
                // refreshes.
                e.printStackTrace()
            }
            activity.mManga = mangaToMigrate
            activity.updateContent()
            val data = Intent()
            data.putExtra("has_new_provider", true)
            activity.setResult(770, data)
        }
    }

}

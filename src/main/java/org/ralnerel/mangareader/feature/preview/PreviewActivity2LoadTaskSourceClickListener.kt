/*
 * Opens the main screen on the source that provided a manga summary, found by looking up the
 * summary's provider in the source manager's map.
 */
package org.ralnerel.mangareader.feature.preview

import android.content.Intent
import android.util.Log
import android.view.View
import org.ralnerel.mangareader.feature.main.MainActivity
import org.ralnerel.mangareader.items.MangaSummary
import org.ralnerel.mangareader.providers.staff.ProviderSummary

internal class PreviewActivity2LoadTaskSourceClickListener(
    private val activity: PreviewActivity2,
    private val mangaSummary: MangaSummary
) : View.OnClickListener {
    override fun onClick(view: View) {
        val providerManager = activity.mangaProviderManager
        // The provider name is the key into sourcesMap.
        val sourceName: String = mangaSummary.provider
        val summaryProvider: ProviderSummary? =
            providerManager.providers.sourceManager.sourcesMap[sourceName]
        // Logged at error level on every click, whether or not a source was found.
        Log.e("SourcesActivity", "pkg $sourceName summaryProvider $summaryProvider")

        // An unknown provider leaves the click with no effect beyond the log.
        if (null != summaryProvider) {
            val intent = Intent(activity, MainActivity::class.java)
            intent.putExtra(MainActivity.KEY_OPEN_SOURCE, summaryProvider.id)
            activity.startActivity(intent)
        }
    }
}

/*
 * Keeps the activity's web flag in step with the observed history info and reapplies the config
 * only when the flag flips.
 */
package org.ralnerel.mangareader.feature.read

import androidx.lifecycle.Observer

import org.ralnerel.mangareader.core.db.entity.HistoryInfo

internal class HistoryInfoObserver(val activity:ReadActivity2):Observer<HistoryInfo?> {
    override fun onChanged(info: HistoryInfo?) {
        // Null info is ignored, so the flag stays as it was.
        if (info != null) {
            val isweb = info.isweb
            val modified = isweb != activity.isWeb
            activity.isWeb = isweb
            if (modified) activity.updateConfig()
        }
    }
}

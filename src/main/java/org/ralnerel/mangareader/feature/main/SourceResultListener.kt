/*
 * Handles the sources fragment result. When a new source key or the update flag is present, it
 * refreshes the provider manager, rebuilds the drawer's remote provider entries and reloads the
 * list.
 */
package org.ralnerel.mangareader.feature.main

import android.os.Bundle
import androidx.fragment.app.FragmentResultListener

class SourceResultListener(private val activity: MainActivity) : FragmentResultListener {
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        val sourceKey = result.getString("source_key_request_code", null)
        // A created source (JSON) or an update of the sources (boolean) refreshes; anything else
        // changes nothing here.
        if ((sourceKey != null && sourceKey.isNotEmpty()) || result.getBoolean("source_on_update_key_request_code")) {
            // Drawer work runs only when both the provider manager and the navigation view exist,
            // but the content reload below runs either way.
            if (activity.mProviderManager != null && activity.mNavigationView != null) {
                activity.mProviderManager?.update()
                activity.initDrawerRemoteProviders()
                // Restores the checked mark on mSelectedItem after the remote entries are rebuilt.
                activity.mNavigationView?.setCheckedItem(activity.mSelectedItem)
            }
            activity.updateContent()
        }
    }
}

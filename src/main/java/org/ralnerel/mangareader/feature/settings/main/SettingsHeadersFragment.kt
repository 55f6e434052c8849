/*
 * Builds the header page in code from the activity's headers list, one non-persistent preference
 * per section, each opening its section through the activity.
 */
package org.ralnerel.mangareader.feature.settings.main

import android.os.Bundle

import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

import org.ralnerel.mangareader.feature.settings.main.model.PreferenceHeaderItem

/**
 * The first page of the settings: one row per section ([SettingsActivity2.headers]); a click
 * opens that section.
 */
class SettingsHeadersFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The cast requires the host to be SettingsActivity2; the click handlers keep this
        // reference to call openSection.
        val activity = requireActivity() as SettingsActivity2
        val screen = preferenceManager.createPreferenceScreen(requireContext())
        for ((section, titleId, iconId) in SettingsActivity2.headers) {
            val header = PreferenceHeaderItem(activity, titleId, iconId)
            screen.addPreference(Preference(requireContext()).apply {
                key = "header_$section"
                title = header.title
                icon = header.icon
                isPersistent = false
                setOnPreferenceClickListener {
                    activity.openSection(section)
                    true
                }
            })
        }
        preferenceScreen = screen
    }

    override fun onResume() {
        super.onResume()
        // Set on resume so the title returns to the settings title when back pops a section's
        // page.
        activity?.setTitle(org.ralnerel.mangareader.R.string.settings)
    }
}

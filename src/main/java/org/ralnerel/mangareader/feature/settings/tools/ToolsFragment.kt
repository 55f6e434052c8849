/*
 * Shows the storage usage panel and the saved-manga folder, lets the user choose a new folder and
 * refreshes the panel afterwards.
 */
package org.ralnerel.mangareader.feature.settings.tools

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.feature.settings.main.dialog.StorageSelectDialog2

/**
 * Settings page of the storage: the usage panel ([ToolView]) and the folder for saved manga
 * (pref `mangadir`, chosen through [StorageSelectDialog2]).
 */
class ToolsFragment : Fragment(R.layout.fragment_settings_tools) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolView = view.findViewById<ToolView>(R.id.toolView)
        val dirView = view.findViewById<TextView>(R.id.textView_storage_dir)
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // With no stored mangadir the label shows the default-folder text.
        dirView.text = prefs.getString("mangadir", null) ?: getString(R.string.storage_dir_default)
        view.findViewById<View>(R.id.button_storage_dir).setOnClickListener {
            // On a choice the path is stored under mangadir, the label shows it and the usage
            // panel measures the folders again.
            StorageSelectDialog2.Builder(requireContext()) { file ->
                prefs.edit().putString("mangadir", file.path).apply()
                dirView.text = file.path
                toolView.refresh()
            }.create().delegate.show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Set on resume so the title is right again when this page returns to the front.
        activity?.setTitle(R.string.title_storage_settings)
    }
}

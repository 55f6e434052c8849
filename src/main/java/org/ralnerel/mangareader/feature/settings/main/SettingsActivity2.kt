/*
 * Hosts the settings screen in one container. On first creation it places the header page and
 * then, if the launching intent names a section, stacks that section's page over it. openSection
 * maps the companion's section ids to fragments, and SettingsHeadersFragment reads the companion's
 * headers list to build its rows and calls back into openSection. Preference clicks arrive by key
 * and go to backup, restore, the store page, the other-apps list, the log export or the about
 * screen. Backup runs off the main thread inside the activity's lifecycle scope and reports its
 * outcome with a toast.
 */
package org.ralnerel.mangareader.feature.settings.main

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ListView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.core.activities.BaseAppActivity
import org.ralnerel.mangareader.feature.about.AboutActivity
import org.ralnerel.mangareader.feature.settings.appearance.AppearanceSettingsFragment
import org.ralnerel.mangareader.feature.settings.general.TopicFavouriteFragment
import org.ralnerel.mangareader.feature.settings.main.adapter.AnotherAppAdapter
import org.ralnerel.mangareader.feature.settings.main.adapter.FileArrayAdapter
import org.ralnerel.mangareader.feature.settings.main.model.AnotherApp
import org.ralnerel.mangareader.feature.settings.other.OtherSettingsFragment
import org.ralnerel.mangareader.feature.settings.stats.StatsFragment
import org.ralnerel.mangareader.feature.settings.tools.ToolsFragment
import org.ralnerel.mangareader.helpers.ContentShareHelper
import org.ralnerel.mangareader.utils.BackupRestoreUtil
import org.ralnerel.mangareader.utils.FileLogger

/**
 * The settings screen: a page of section headers, and one page per section. The sections hand
 * their preference changes (appearance) and clicks (other settings) to this activity.
 */
class SettingsActivity2 : BaseAppActivity(), Preference.OnPreferenceChangeListener,
    Preference.OnPreferenceClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
        // Only on first creation: after recreation the fragment manager restores the container and
        // back stack itself, so committing again would stack duplicate pages.
        if (savedInstanceState == null) {
            supportFragmentManager.commit { replace(R.id.container, SettingsHeadersFragment()) }
            // Without the extra the section is SECTION_HEADERS (0), which openSection ignores,
            // leaving just the header page.
            openSection(intent.getIntExtra(EXTRA_SECTION, SECTION_HEADERS))
        }
    }

    /** Shows the page of a section above the headers; back returns to them. */
    fun openSection(section: Int) {
        // Any id without a fragment here, such as SECTION_HEADERS, returns before any transaction
        // is committed.
        val fragment: Fragment = when (section) {
            SECTION_APPEARANCE -> AppearanceSettingsFragment()
            SECTION_TOPICS -> TopicFavouriteFragment()
            SECTION_STATS -> StatsFragment()
            SECTION_STORAGE -> ToolsFragment()
            SECTION_OTHER -> OtherSettingsFragment()
            else -> return
        }
        supportFragmentManager.commit {
            replace(R.id.container, fragment)
            // The back-stack entry makes back pop this page and show the header page underneath
            // again.
            addToBackStack(null)
        }
    }

    /**
     * Theme and AMOLED switches: the value is stored as given; the application's theme flow
     * applies the theme mode.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean = true

    override fun onPreferenceClick(preference: Preference): Boolean {
        // Unknown keys return false so the click is reported as not handled; each listed key
        // returns true.
        when (preference.key) {
            "backup" -> backup()
            "restore" -> showRestoreDialog()
            "inAppREview" -> openStorePage()
            "another_apps" -> showAnotherApps()
            "bugreport" -> sendBugReport()
            "about" -> startActivity(Intent(this, AboutActivity::class.java))
            else -> return false
        }
        return true
    }

    private fun backup() {
        // Runs in the lifecycle scope, so the work is cancelled if the activity is destroyed; the
        // file work itself moves to the IO dispatcher.
        lifecycleScope.launch {
            val file = withContext(Dispatchers.IO) {
                // Any exception from backup becomes null, which takes the failure branch below; a
                // returned file is shown by its path.
                runCatching { BackupRestoreUtil(this@SettingsActivity2).backup() }.getOrNull()
            }
            if (file != null) {
                Toast.makeText(this@SettingsActivity2, getString(R.string.backup_done, file.path), Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(this@SettingsActivity2, R.string.backup_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /** Lists the backup files, newest first; the chosen one is restored. */
    private fun showRestoreDialog() {
        // listFiles returns null when the folder is missing or unreadable; orEmpty turns that into
        // an empty list so the no-backups toast shows instead.
        val files = BackupRestoreUtil.getExternalBackupDir()
            .listFiles { file: File -> file.isFile }
            ?.sortedByDescending { it.lastModified() }
            .orEmpty()
        if (files.isEmpty()) {
            Toast.makeText(this, R.string.no_backups_found, Toast.LENGTH_SHORT).show()
            return
        }
        val adapter = FileArrayAdapter(this, R.layout.item_backup_file_premium_feature, files)
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.restore_title)
            .setAdapter(adapter) { dialog, which ->
                dialog.dismiss()
                // which is an index into the same sorted list the adapter shows, so it picks the
                // row that was tapped.
                BackupRestoreUtil(this).restore(files[which])
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun openStorePage() {
        try {
            // Tries the store app's market scheme first; with no app to handle it, the
            // ActivityNotFoundException falls back to the store's web page for the same package.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
            )
        }
    }

    private fun showAnotherApps() {
        val titles = resources.getStringArray(R.array.another_apps_titles)
        val descriptions = resources.getStringArray(R.array.another_apps_descriptions)
        val links = resources.getStringArray(R.array.another_apps_links)
        // The titles array sets how many entries are built; each description and link is read at
        // the same index as its title.
        val apps = titles.indices.map { i ->
            AnotherApp().apply {
                cover = R.drawable.ic_another_app
                title = titles[i]
                des = descriptions[i]
                link = links[i]
            }
        }
        val listView = ListView(this)
        listView.adapter = AnotherAppAdapter(this, R.layout.item_another_app, apps)
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.another_apps)
            .setView(listView)
            .setNegativeButton(R.string.close, null)
            .show()
    }

    private fun sendBugReport() {
        // Export only when the logger's file exists; otherwise the user is told there is no log.
        val logFile = FileLogger.getInstance(this).mLogFile
        if (!logFile.exists()) {
            Toast.makeText(this, R.string.bugreport_no_log, Toast.LENGTH_SHORT).show()
            return
        }
        ContentShareHelper(this).exportFile(logFile)
    }

    companion object {
        const val EXTRA_SECTION = "settings_section"
        /**
         * Section ids passed in EXTRA_SECTION and by the header rows; 0 stands for the header page
         * alone.
         */
        const val SECTION_HEADERS = 0
        const val SECTION_APPEARANCE = 1
        const val SECTION_TOPICS = 2
        const val SECTION_STATS = 3
        const val SECTION_STORAGE = 4
        const val SECTION_OTHER = 5

        /** Section, title and icon of each header, in the order shown. */
        val headers = listOf(
            Triple(SECTION_APPEARANCE, R.string.title_appearance_settings, R.drawable.ic_settings_appearance),
            Triple(SECTION_TOPICS, R.string.action_settings_topics, R.drawable.ic_settings_topics),
            Triple(SECTION_STATS, R.string.reading_statistics, R.drawable.ic_settings_stats),
            Triple(SECTION_STORAGE, R.string.title_storage_settings, R.drawable.ic_settings_storage),
            Triple(SECTION_OTHER, R.string.title_other_settings, R.drawable.ic_settings_other),
        )

        /** Opens the settings for a result ([requestCode]) at [section] (0 = the headers). */
        @JvmStatic
        fun openSettings(activity: Activity, requestCode: Int, section: Int) {
            // The section travels as EXTRA_SECTION, which onCreate reads on first creation.
            activity.startActivityForResult(
                Intent(activity, SettingsActivity2::class.java).putExtra(EXTRA_SECTION, section),
                requestCode
            )
        }
    }
}

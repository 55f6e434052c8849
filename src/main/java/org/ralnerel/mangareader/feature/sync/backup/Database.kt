package org.ralnerel.mangareader.feature.sync.backup

import android.content.Context

import java.util.Date

import org.ralnerel.mangareader.OpenMangaApplication

/** Small values the backup keeps between runs (preferences file `temporal`). */
object Database {

    private val temporal = Temporal()

    fun temporal(): Temporal = temporal

    class Temporal internal constructor() {

        private val preferences
            get() = OpenMangaApplication.context?.getSharedPreferences("temporal", Context.MODE_PRIVATE)

        /** When the last periodic backup was written; null before the first. */
        var lastSuccessfulBackupDate: Date?
            get() = preferences?.getLong(KEY_LAST_BACKUP, 0L)?.takeIf { it > 0L }?.let { Date(it) }
            set(value) { preferences?.edit()?.putLong(KEY_LAST_BACKUP, value?.time ?: 0L)?.apply() }
    }

    private const val KEY_LAST_BACKUP = "last_successful_backup"
}

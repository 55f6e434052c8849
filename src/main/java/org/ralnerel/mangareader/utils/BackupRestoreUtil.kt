package org.ralnerel.mangareader.utils

import android.content.Context
import android.os.Environment
import android.widget.Toast

import java.io.File
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

import org.json.JSONArray

import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.core.db.AppDatabase
import org.ralnerel.mangareader.core.db.entity.FavouriteInfo
import org.ralnerel.mangareader.core.db.entity.HistoryInfo
import org.ralnerel.mangareader.core.util.DatabaseUtils

/**
 * Backups of the history and the favourites: a zip holding history.json and favourites.json, kept
 * in [getExternalBackupDir].
 */
class BackupRestoreUtil(private val context: Context) {

    /** Writes a backup named by the current time into the backup folder; null when it failed. */
    fun backup(): File? {
        val database = AppDatabase.getInstance(context)
        val file = File(getExternalBackupDir(), "${System.currentTimeMillis()}.backup")
        return try {
            ZipBuilder(file).use { builder ->
                builder.addEntry("history.json",
                    DatabaseUtils.convertHistoryListToJsonArray(database.historyDao().getListByLasts()).toString())
                builder.addEntry("favourites.json",
                    DatabaseUtils.convertFavoritesListToJson(database.favouritesDao().getList()).toString())
            }
            file
        } catch (e: IOException) {
            e.printStackTrace()
            file.delete()
            null
        }
    }

    private fun ZipBuilder.addEntry(name: String, content: String) {
        mZipOutputStream.putNextEntry(ZipEntry(name))
        mZipOutputStream.write(content.toByteArray())
        mZipOutputStream.closeEntry()
    }

    /**
     * Puts the rows of a backup back into the history and favourites tables (rows with the same id
     * are replaced) and shows the result.
     */
    fun restore(file: File): Boolean {
        val restored = try {
            val history = ArrayList<HistoryInfo>()
            val favourites = ArrayList<FavouriteInfo>()
            ZipFile(file).use { zip ->
                zip.getEntry("history.json")?.let { entry ->
                    val text = zip.getInputStream(entry).use { it.readBytes().toString(Charsets.UTF_8) }
                    history.addAll(DatabaseUtils.convertJsonToHistoryList(JSONArray(text)))
                }
                zip.getEntry("favourites.json")?.let { entry ->
                    val text = zip.getInputStream(entry).use { it.readBytes().toString(Charsets.UTF_8) }
                    favourites.addAll(DatabaseUtils.convertJsonToFavoritesList(JSONArray(text)))
                }
            }
            val database = AppDatabase.getInstance(context)
            database.runInTransaction(Runnable {
                database.historyDao().insertAll(history)
                database.favouritesDao().insertAll(favourites)
            })
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
        Toast.makeText(context, if (restored) R.string.backup_restored else R.string.backup_restore_failed,
            Toast.LENGTH_SHORT).show()
        return restored
    }

    companion object {
        /** The backup folder in the shared Documents folder, created if missing. */
        @JvmStatic
        fun getExternalBackupDir(): File {
            val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "MangaReader/backup")
            dir.mkdirs()
            return dir
        }
    }
}

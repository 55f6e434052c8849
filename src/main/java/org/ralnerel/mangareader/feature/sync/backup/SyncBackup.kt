/*
 * Runs as a background intent service that makes an automatic backup archive when periodic backup
 * is enabled and the configured number of days has passed since the last successful backup. Each
 * run exports history and favourites from the app database as JSON files into a scratch "backup"
 * folder under external files. It then zips every plain file in that folder into
 * auto_restore.backup in the external backup dir and deletes the scratch folder. The success date
 * is stored through Database.temporal() only when the archive was produced, and the companion
 * reads that same date back to a main-thread callback.
 */
package org.ralnerel.mangareader.feature.sync.backup

import androidx.preference.PreferenceManager

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.util.Date
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext

import org.ralnerel.mangareader.core.db.AppDatabase
import org.ralnerel.mangareader.core.util.DatabaseUtils
import org.ralnerel.mangareader.feature.sync.CoroutineIntentService
import org.ralnerel.mangareader.helpers.DirRemoveHelper
import org.ralnerel.mangareader.utils.BackupRestoreUtil
import org.ralnerel.mangareader.utils.FileLogger
import org.ralnerel.mangareader.utils.ZipBuilder

class SyncBackup : CoroutineIntentService() {
    /**
     * Lazy, so the preferences are fetched on first use rather than at construction, before the
     * service's context is attached.
     */
    private val sharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(applicationContext)
    }

    override fun CoroutineIntentService.IntentJobContextImpl.onError(error: Throwable) {
        error.printStackTrace()
        FirebaseCrashlytics.getInstance().recordException(error)
    }

    override suspend fun processIntent() {
        // Periodic backup defaults to off, and returning here leaves every file untouched.
        if(!sharedPreferences.getBoolean("backup_periodic",false)){
            return
        }
        val autoRestoreFile = File(BackupRestoreUtil.getExternalBackupDir(), "auto_restore.backup")
        // An existing archive that can be neither read nor written switches the periodic setting
        // off, so later runs stop at the check above until it is set again.
        if (autoRestoreFile.exists() && !autoRestoreFile.canRead() && !autoRestoreFile.canWrite()) {
            sharedPreferences.edit().putBoolean("backup_periodic", false).apply()
            return
        }

        // The frequency is stored as a string of days, and missing or non-numeric values fall back
        // to 7; for example, "3" gives 259,200,000 ms.
        val period = TimeUnit.DAYS.toMillis(
            sharedPreferences.getString("backup_per_frq", null)?.toLongOrNull() ?: 7
        )
        // runInterruptible lets cancellation interrupt this blocking read on the IO dispatcher.
        val lastBackup = runInterruptible(Dispatchers.IO) {
            Database.temporal().lastSuccessfulBackupDate
        }
        // Without a previous backup the period check is skipped
        if (lastBackup != null && lastBackup.time + period > System.currentTimeMillis()) {
            // With a 7-day period and a backup 2 days ago, the next one is due in 5 days, so the
            // run ends here.
            return
        }
        try {
            withContext(Dispatchers.IO){
                // Without external storage the block yields null, so no archive is made and the
                // stored date stays unchanged.
                val path = applicationContext.getExternalFilesDir("backup")
                    ?: return@withContext null
                if (path.exists()) {
                    // Every file in this folder gets zipped, so leftovers from an interrupted run
                    // are cleared first.
                    DirRemoveHelper(path).run()
                }
                path.mkdir()
                File(path, "history.json").also {
                    it.writeToFile(
                        DatabaseUtils.convertHistoryListToJsonArray(AppDatabase.getInstance(applicationContext).historyDao().getListByLasts()).toString())
                }
                File(path, "favourites.json").also {
                    it.writeToFile(
                        DatabaseUtils.convertFavoritesListToJson(AppDatabase.getInstance(applicationContext).favouritesDao().getList()).toString())
                }
                val backup = File(BackupRestoreUtil.getExternalBackupDir(), "auto_restore.backup")
                var zipBuilder: ZipBuilder? = null
                val result = try {
                    // If the old archive cannot be deleted, the IOException is caught below, the
                    // result is null and the date is not updated.
                    if (backup.exists() && !backup.delete()) {
                        throw IOException("cannot delete previous backupFile path[" + backup.absoluteFile +
                                "] canRead[" + backup.canRead() + "] canWrite[" + backup.canWrite() + "]")
                    }
                    val builder = ZipBuilder(backup)
                    // Held outside the try so the finally block can close the stream even when
                    // adding a file fails.
                    zipBuilder = builder
                    // Only top-level files are added, under their bare names.
                    path.listFiles()?.forEach { file ->
                        if (file.isFile) {
                            builder.addFile(file, file.name)
                        }
                    }
                    builder.mZipOutputStream.finish()
                    backup
                } catch (error: IOException) {
                    error.printStackTrace()
                    null
                } finally{
                    zipBuilder?.close()
                }
                // The scratch folder is removed whether or not zipping succeeded.
                DirRemoveHelper(path).run()
                // Only a produced archive moves the date forward, so after a failed run the period
                // check passes again on the next intent.
                if (result != null) Database.temporal().lastSuccessfulBackupDate = Date()
                return@withContext result
            }

        }catch (e:Exception){
            e.printStackTrace()
            // Failures from the JSON export or database reads are logged to file and Crashlytics
            // here and are not rethrown.
            FileLogger.instance.report(e)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Write errors are printed and thrown, so a partial file is never zipped over the last backup.
     */
    private fun File.writeToFile(content: String) {
        var writer: OutputStreamWriter? = null
        try {
            // The close after write flushes the content, and the finally block closes again if
            // write threw.
            writer = OutputStreamWriter(FileOutputStream(this))
            writer.write(content)
            writer.close()
        } catch (error: IOException) {
            error.printStackTrace()
            throw error
        } finally {
            try {
                writer?.close()
            } catch (error: IOException) {
                error.printStackTrace()
            }
        }
    }



    companion object{
        /**
         * Reads the date the service sets and passes it to the callback on the main thread; it is
         * null when no backup has succeeded, and the scope is tied to no lifecycle.
         */
        fun getLastSuccessfulBackupAsync(callback:(Date?)->Unit){
            CoroutineScope(Dispatchers.Default).launch {
                val date = runInterruptible(Dispatchers.IO) {
                    Database.temporal().lastSuccessfulBackupDate
                }
                withContext(Dispatchers.Main){
                    callback(date)
                }
            }
        }
    }
}

/*
 * Backs the main screen with favourites category counts, a one-time source migration, a
 * picked-file copier and startup work. The migration suspends on the main thread around the source
 * lookup and shows dialogs that can re-run it. pickFile copies a content URI into the cache folder
 * "temp_cbz" on the IO dispatcher and hands the file back on the main thread. startupChecks
 * deletes that same folder, but only when ImportService is not running, so files in use by an
 * import are kept.
 */
package org.ralnerel.mangareader.feature.main

import android.app.ActivityManager
import android.app.Application
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.core.db.AppDatabase
import org.ralnerel.mangareader.core.network.NetworkUtils
import org.ralnerel.mangareader.core.network.cloudflarescrape.toast
import org.ralnerel.mangareader.feature.sync.backup.SyncBackup
import org.ralnerel.mangareader.preference.SourcePreferences
import org.ralnerel.mangareader.providers.staff.MangaProviderManager
import org.ralnerel.mangareader.services.ImportService
import org.ralnerel.mangareader.sources.SourceApi
import org.ralnerel.mangareader.utils.FileLogger
import org.ralnerel.mangareader.utils.ScopeStorageUtils
import uy.kohesive.injekt.injectLazy

class MainViewModel(application: Application) : AndroidViewModel(application) {

    val sourcePreferences by injectLazy<SourcePreferences>()


    /**
     * Lazy, so the database is opened only on first access; the !! throws if getInstance returns
     * null.
     */
    val categoryTabsLiveData by lazy {
        AppDatabase.getInstance(application)!!.favouritesDao().getCategoryCounts()
    }

    fun migrate(context: MainActivity, callBack: MainCallBack) {
        viewModelScope.launch(Dispatchers.Main) {

            // Runs only when source repos are set but the stored sources JSON is still empty; in
            // any other state migrate does nothing.
            if (sourcePreferences.sourcesRepos()
                    .get().isNotEmpty() && sourcePreferences.sourcesStorageJson().get()
                    .isEmpty()
            ) {
                // The offline dialog cannot be cancelled and its only button calls migrate again,
                // so the user stays in this loop until the check passes.
                if (!NetworkUtils.checkConnection()) {
                    MaterialAlertDialogBuilder(context).setTitle(R.string.error)
                        .setCancelable(false)
                        .setMessage(context.getString(R.string.check_your_internet_connection))
                        .setPositiveButton(context.getString(R.string.retry)) { _, _ ->
                            migrate(
                                context, callBack
                            )
                        }.show()
                } else {
                    // The progress dialog ignores back presses and outside touches and closes only
                    // after findAvailableSources returns.
                    val progress = ProgressDialog(context)
                    progress.setCancelable(false)
                    progress.setCanceledOnTouchOutside(false)
                    progress.setMessage(context.getString(R.string.migrating_changes_please_wait))
                    progress.show()

                   val res = SourceApi(context).findAvailableSources()

                    progress.dismiss()
                    // A null result and an empty result are both treated as failure, with retry or
                    // cancel offered.
                    if (res.isNullOrEmpty()) {
                        MaterialAlertDialogBuilder(context).setTitle(R.string.error)
                            .setCancelable(false)
                            .setMessage(context.getString(R.string.failed_to_migrate_try_again))
                            .setPositiveButton(context.getString(R.string.retry)) { _, _ ->
                                migrate(
                                    context, callBack
                                )
                            }.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }.show()
                    } else {
                        // On success hasCommit is set before callBack.recreate(), and the toast is
                        // shown last.
                        MangaProviderManager.hasCommit = true
                        callBack.recreate()
                        toast(context, R.string.migrate_complete_successfully)
                    }
                }

            }

        }
    }


    /**
     * The callback gets the copied file, or null if any step threw; it runs on the main thread
     * after the IO work ends.
     */
    fun pickFile(
        context: MainActivity,
        extension: String,
        uri: Uri,
        callback: (File?) -> Unit
    ) {

        viewModelScope.launch {
            val progress = ProgressDialog(context)
            progress.setCancelable(false)
            progress.setCanceledOnTouchOutside(false)
            progress.setMessage(context.getString(R.string.please_wait))
            progress.show()

           val file = withContext(Dispatchers.IO) {
                try {
                    // If no name is found, the !! throws, and the catch turns that into a null
                    // result.
                    val name = ScopeStorageUtils.getFileNameFromUri(context, uri)!!

                    val contentResolver = context.contentResolver
                    val tempFolder = File(context.cacheDir, "temp_cbz")

                    if (!tempFolder.exists()) {
                        tempFolder.mkdir()
                    }
                    // File(name).name drops any directory part, so "a/b.cbz" with extension ".tmp"
                    // becomes temp_cbz/b.cbz.tmp.
                    val newFile = File(tempFolder, "${File(name).name}$extension")
                    // Names that still resolve outside the folder are rejected; for example ".."
                    // with an empty extension resolves to the cache directory's parent and throws.
                    if (newFile.canonicalFile.parentFile != tempFolder.canonicalFile) {
                        throw SecurityException("Invalid file name: $name")
                    }
                    // A file left by an earlier pick with the same name is replaced.
                    if (newFile.exists()) {
                        newFile.delete()
                    }
                    newFile.createNewFile()
                    // If openInputStream returns null, the new empty file is still returned.
                    val inputStream = contentResolver.openInputStream(uri)
                    inputStream?.use { input ->
                        FileOutputStream(newFile).use { output ->
                            input.copyTo(output)
                        }
                    }

                    newFile
                } catch (e: Exception) {
                    e.printStackTrace()
                    FileLogger.getInstance(context).report(e)
                    null
                }
            }

            callback.invoke(file)

            // The dialog is dismissed only while the activity is alive, since its window belongs
            // to that activity.
            if (!context.isFinishing && !context.isDestroyed) {
                progress.dismiss()
            }
        }

    }

/**
 * Starts SyncBackup each time, then runs the startup checks without blocking the caller.
 */
fun init(activity: MainActivity) {
    // The periodic backup checks its own switch and period.
    activity.startService(Intent(activity, SyncBackup::class.java))
    viewModelScope.launch {
        startupChecks(activity)
    }
}

private suspend fun startupChecks(activity: MainActivity) {
    try {
        //delete import service temporary files
        var isServiceRunning = false
        val manager =
            activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Matches running services by ImportService's class name to decide whether the temp folder
        // may be deleted.
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (ImportService::class.java.name == service.service.className) {
                isServiceRunning = true
                break
            }
        }
        Log.e("MainViewModel", "isServiceRunning $isServiceRunning")
        if (!isServiceRunning) {
            val tempFolder = File(activity.cacheDir, "temp_cbz")
            val res =
                if (tempFolder.exists()) tempFolder.deleteRecursively() else true
            Log.e("MainViewModel", "deleteCbzTempFiles $res")
        }
    } catch (e: Exception) {
        e.printStackTrace()
        FirebaseCrashlytics.getInstance().recordException(e)
    }


    // The update check runs on the IO dispatcher only when connected, and its errors are only
    // printed.
    if (NetworkUtils.checkConnection()) {
        withContext(Dispatchers.IO) {
            try {
                SourceApi(activity).checkForUpdates()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }
}


}

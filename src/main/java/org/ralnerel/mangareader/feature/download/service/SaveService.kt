/*
 * A started foreground service that takes a MangaSummary from its start intent and saves the
 * chapters on a background thread while updating a progress notification. onStartCommand reads the
 * summary, goes foreground, then queues save(). When save() returns, the main thread swaps the
 * progress notification for a result notification and stops that start id. Each page is written to
 * a .part file and then renamed. A page file that already exists with content is not fetched
 * again, so repeating a save fetches only the pages still missing or empty.
 */
package org.ralnerel.mangareader.feature.download.service

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Parcel
import android.util.Base64
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.concurrent.Executors
import okhttp3.Request
import org.ralnerel.mangareader.ActivityBridgeDownload
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.core.network.NetworkUtils
import org.ralnerel.mangareader.items.MangaSummary
import org.ralnerel.mangareader.providers.MangaProvider
import org.ralnerel.mangareader.providers.staff.MangaProviderManager
import org.ralnerel.mangareader.services.ImportService
import org.ralnerel.mangareader.services.showNotification
import org.ralnerel.mangareader.utils.FileLogger
import org.ralnerel.mangareader.utils.MangaStore

/**
 * Saves manga for offline reading (action 50): for every chapter of the summary it downloads the
 * page images into the saved-manga store, one manga after another, with a progress notification.
 * The summary comes as the intent extras, or, for long ones, from the ACTIVITY_BRIDGE preferences
 * as MangaSaveHelper writes it (a Base64 Parcel of the bundle under "manga_save").
 */
class SaveService : Service() {

    /**
     * A single worker thread, so saves queue behind one another in arrival order. It also keeps
     * the network and file work of save() off the main thread.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Hands the finish step back to the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, or any action other than 50, yields no summary.
        val summary = intent?.takeIf { it.getIntExtra("action", 0) == ACTION_SAVE }?.let { readSummary(it) }
        if (summary == null) {
            // stopSelf(startId) stops the service only if this is the most recent start, so a save
            // queued from an earlier start is not cut off.
            stopSelf(startId)
            return START_NOT_STICKY
        }
        createChannel()
        // Goes foreground at once with an indeterminate notification (max 0). The data-sync type
        // is passed only on API 29 and later, where that constant exists.
        ServiceCompat.startForeground(
            this, NOTIFICATION_ID, progressNotification(summary.name, 0, 0, ""),
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC else 0
        )
        executor.execute {
            val saved = save(summary)
            // Runs after save() has finished, on the main thread, so the notification change and
            // stopSelf happen there.
            mainHandler.post {
                finishNotification(summary, saved)
                stopSelf(startId)
            }
        }
        // Not sticky: if the process is killed, the system does not restart the service to redo
        // the save.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // shutdown stops new tasks from being accepted but does not interrupt a running or already
        // queued save.
        executor.shutdown()
        super.onDestroy()
    }

    private fun readSummary(intent: Intent): MangaSummary? {
        val extras = intent.extras ?: return null
        // A bundle that carries "chapters" is the summary itself. Otherwise the data is read from
        // the bridge preferences.
        if (extras.containsKey("chapters")) {
            return MangaSummary(extras)
        }
        val prefs = ActivityBridgeDownload(this).sharedPreferences
        val data = prefs.getString("manga_save", null) ?: return null
        // The stored copy is removed before it is parsed, so it is consumed once even if parsing
        // fails.
        prefs.edit().remove("manga_save").apply()
        val bytes = Base64.decode(data, Base64.DEFAULT)
        val parcel = Parcel.obtain()
        // unmarshall leaves the read position at the end, so it is reset to 0 before readBundle.
        // The parcel is recycled in finally whether or not reading throws.
        return try {
            parcel.unmarshall(bytes, 0, bytes.size)
            parcel.setDataPosition(0)
            parcel.readBundle(javaClass.classLoader)?.let { MangaSummary(it) }
        } finally {
            parcel.recycle()
        }
    }

    /**
     * Returns the number of chapters saved with all their pages.
     */
    private fun save(summary: MangaSummary): Int {
        var saved = 0
        try {
            // If no provider matches this summary, nothing is saved and the result is 0.
            val provider = MangaProviderManager.getInstance(this).providers.get(summary.provider, summary.path)
                ?: return 0
            val store = MangaStore.getInstance(this)
            // The manga row is pushed once; each chapter and page row refers to the returned id.
            val mangaId = store.pushManga(summary)
            val chapters = summary.chapters
            // The notification shows the chapter being saved as a 1-based number. With 12
            // chapters, the first shows 1 of 12 while the bar stands at 0 of 12.
            chapters.forEachIndexed { index, chapter ->
                showNotification(NOTIFICATION_ID, progressNotification(summary.name, chapters.size, index, chapter.name ?: ""))
                // A failing chapter is logged and skipped. saved counts only chapters whose every
                // page got through, so the final text can read, for example, 10 of 12.
                try {
                    val chapterId = store.pushChapter(chapter, mangaId)
                    val dir = store.getChapterDir(mangaId, chapterId)
                    val pages = provider.getPages(chapter.readLink) ?: throw IOException("no pages: ${chapter.readLink}")
                    // A null page list is turned into an exception, so that chapter is skipped
                    // like any other failure.
                    pages.forEachIndexed { number, page ->
                        val url = provider.getPageImage(page)
                        // Pages are named by zero-padded index plus the extension from the URL.
                        // For example, page 7 of ".../img.PNG?x=1" becomes 0007.png if png is in
                        // ImportService.IMAGE_EXTENSIONS, and 0007.jpg otherwise.
                        val file = File(dir, String.format(Locale.ROOT, "%04d%s", number, extensionOf(url)))
                        // A file from an earlier run that has content is kept. The page row is
                        // pushed either way.
                        if (!file.exists() || file.length() == 0L) download(provider, url, file)
                        store.pushPage(mangaId, chapterId, number, file)
                    }
                    saved++
                } catch (e: Exception) {
                    e.printStackTrace()
                    FileLogger.getInstance(this).report("SaveService", e)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            FileLogger.getInstance(this).report("SaveService", e)
        }
        return saved
    }

    private fun download(provider: MangaProvider, url: String, file: File) {
        val builder = Request.Builder().url(url)
        provider.headers?.forEach { (key, value) -> builder.addHeader(key, value) }
        // use closes the response on every path, including when one of the IOExceptions below is
        // thrown.
        NetworkUtils.client.newCall(builder.build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}: $url")
            val body = response.body ?: throw IOException("empty body: $url")
            // The final name only ever holds a complete copy. A failed copy leaves only the .part
            // file, which the next attempt overwrites.
            val temp = File(file.path + ".part")
            temp.outputStream().use { output -> body.byteStream().copyTo(output) }
            if (!temp.renameTo(file)) throw IOException("cannot write ${file.path}")
        }
    }

    /**
     * Query string first, then path, then the text after the last dot, lowercased. A last segment
     * without a dot, or an extension not in the list, falls back to .jpg.
     */
    private fun extensionOf(url: String): String {
        val ext = url.substringBefore('?').substringAfterLast('/').substringAfterLast('.', "")
            .lowercase(Locale.ROOT)
        return if (ext in ImportService.IMAGE_EXTENSIONS) ".$ext" else ".jpg"
    }

    private fun createChannel() {
        // Creating a channel that already exists does not duplicate it; its name is updated
        // instead, so this can run on every start.
        NotificationManagerCompat.from(this).createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(getString(R.string.saving_manga))
                .build()
        )
    }

    /**
     * With max 0 the bar is indeterminate and the text is generic. Otherwise the text carries the
     * 1-based chapter number, the total and the chapter name. setOnlyAlertOnce keeps repeated
     * updates under this id from alerting again.
     */
    private fun progressNotification(title: String?, max: Int, progress: Int, chapter: String): Notification =
        NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(title)
            .setContentText(if (max == 0) getString(R.string.saving_manga) else getString(R.string.saving_chapter, progress + 1, max, chapter))
            .setProgress(max, progress, max == 0)
            .setOnlyAlertOnce(true)
            .setOngoing(true)
            .build()

    private fun finishNotification(summary: MangaSummary, saved: Int) {
        // Removes the progress notification. The result is posted under the summary's id, so it
        // remains after the service stops.
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        // A SecurityException from notify is caught, so the posted step still reaches stopSelf.
        try {
            NotificationManagerCompat.from(this).notify(
                summary.id,
                NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setContentTitle(summary.name)
                    .setContentText(getString(R.string.saving_done, saved, summary.chapters.size))
                    .setAutoCancel(true)
                    .build()
            )
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Compared with the "action" extra in onStartCommand.
         */
        const val ACTION_SAVE = 50
        private const val CHANNEL_ID = "hk_save"
        /**
         * Shared by the foreground notification and every progress update, so each update replaces
         * the previous one.
         */
        private const val NOTIFICATION_ID = 50
    }
}

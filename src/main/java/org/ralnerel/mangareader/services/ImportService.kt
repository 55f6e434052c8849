/*
 * Runs archive imports as a foreground service. onStartCommand checks the intent, goes foreground
 * with an indeterminate progress notification and queues the work on one background thread, so
 * imports run one at a time in arrival order. importFile keeps the image entries in natural name
 * order and writes a manga row and chapter 0 through MangaStore. It then extracts each image as a
 * numbered page file, records it and updates the notification per page. The result goes back to
 * the main thread, which shows a toast and a final notification and stops the service for that
 * start id.
 */
package org.ralnerel.mangareader.services

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.widget.Toast
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.feature.manga.domain.MangaInfo
import org.ralnerel.mangareader.items.MangaChapter
import org.ralnerel.mangareader.items.MangaSummary
import org.ralnerel.mangareader.providers.LocalMangaProvider
import org.ralnerel.mangareader.utils.FileLogger
import org.ralnerel.mangareader.utils.MangaStore

/**
 * Imports a CBZ/ZIP archive (extra "file", action 60) into the saved manga: the archive becomes a
 * local manga with one chapter whose pages are the archive's images, in name order. Archives copied
 * to cacheDir/temp_cbz by the picker are deleted afterwards.
 */
class ImportService : Service() {

    /**
     * A single thread, so two imports never write into the store at the same time; onDestroy shuts
     * it down.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val path = intent?.getStringExtra("file")
        // A null intent also fails this check, because the null-safe call yields null, which is
        // not ACTION_IMPORT.
        if (intent?.getIntExtra("action", 0) != ACTION_IMPORT || path == null) {
            stopSelf(startId)
            return START_NOT_STICKY
        }
        val file = File(path)
        createChannel()
        // A max of 0 makes the bar indeterminate until the page count is known.
        val notification = progressNotification(file.name, 0, 0)
        // Moves the service to the foreground before any work starts; on Android 10 and later the
        // data-sync type is passed.
        ServiceCompat.startForeground(
            this, NOTIFICATION_ID, notification,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC else 0
        )
        executor.execute {
            val name = importFile(file)
            // Toasts and stopForeground run on the main thread. stopSelf(startId) stops the
            // service only if no later start has arrived, so a queued import keeps it running.
            mainHandler.post {
                finishNotification(file.name, name)
                stopSelf(startId)
            }
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Imports already queued still run to the end; new ones are refused.
        executor.shutdown()
        super.onDestroy()
    }

    /**
     * Returns the name of the imported manga, or null when the archive could not be imported.
     */
    private fun importFile(file: File): String? {
        try {
            ZipFile(file).use { zip ->
                val entries = zip.entries().toList()
                    .filter { !it.isDirectory && it.name.substringAfterLast('.').lowercase(Locale.ROOT) in IMAGE_EXTENSIONS }
                    .sortedWith { a, b -> compareNatural(a.name, b.name) }
                // An archive without images writes no rows, and the finally block still runs.
                if (entries.isEmpty()) return null
                val name = mangaName(file)
                val store = MangaStore.getInstance(this)
                val info = MangaInfo().apply {
                    this.name = name
                    subtitle = ""
                    genres = ""
                    path = file.absolutePath
                    provider = LocalMangaProvider::class.java.name
                    // This path is the archive's absolute path just set, so importing the same
                    // file again yields the same id.
                    id = path.hashCode()
                }
                val manga = MangaSummary(info)
                manga.description = ""
                val chapter = MangaChapter().apply {
                    this.name = name
                    number = 0
                    readLink = file.absolutePath
                    provider = info.provider
                }
                manga.chapters.add(chapter)
                // pushChapter updates an existing chapter 0 of the same manga instead of adding
                // one, and pushPage replaces a page with the same index.
                val mangaId = store.pushManga(manga)
                val chapterId = store.pushChapter(chapter, mangaId)
                val dir = store.getChapterDir(mangaId, chapterId)
                var cover: File? = null
                entries.forEachIndexed { index, entry ->
                    showNotification(NOTIFICATION_ID, progressNotification(name, entries.size, index))
                    // Index 3 of "ch1/Img.PNG" becomes "0003.png"; the page row stores only this
                    // name, inside the chapter folder.
                    val page = File(dir, pageName(index, entry))
                    zip.getInputStream(entry).use { input ->
                        FileOutputStream(page).use { output -> input.copyTo(output) }
                    }
                    store.pushPage(mangaId, chapterId, index, page)
                    if (cover == null) cover = page
                }
                // The first page is the cover of the saved manga.
                manga.preview = cover?.path
                // pushManga reads the same unchanged fields, so it resolves the same id and
                // upserts the row again with a newer time stamp.
                store.pushManga(manga)
                return name
            }
        } catch (e: Exception) {
            // Any failure, including a file that is not a zip archive, is logged, reported and
            // turned into null.
            e.printStackTrace()
            FileLogger.getInstance(this).report("ImportService", e)
            return null
        } finally {
            val temp = File(cacheDir, "temp_cbz")
            // Canonical paths make the comparison hold however the path was written; only picker
            // copies under cacheDir/temp_cbz are deleted, after success and failure alike.
            if (file.parentFile?.canonicalFile == temp.canonicalFile) file.delete()
        }
    }

    private fun mangaName(file: File): String {
        var name = file.name
        // "vol.cbz.zip" becomes "vol.cbz", then "vol". For a name with no dot, substringAfterLast
        // returns "", and the loop ends.
        while (name.substringAfterLast('.', "").lowercase(Locale.ROOT) in ARCHIVE_EXTENSIONS) {
            name = name.substringBeforeLast('.')
        }
        // ".cbz" strips down to "", so the full file name is kept instead.
        return name.ifEmpty { file.name }
    }

    private fun pageName(index: Int, entry: ZipEntry): String =
        String.format(Locale.ROOT, "%04d.%s", index, entry.name.substringAfterLast('.').lowercase(Locale.ROOT))

    private fun createChannel() {
        NotificationManagerCompat.from(this).createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(getString(R.string.import_manga))
                .build()
        )
    }

    private fun progressNotification(title: String, max: Int, progress: Int) =
        NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(title)
            .setContentText(getString(R.string.importing))
            .setProgress(max, progress, max == 0)
            .setOnlyAlertOnce(true)
            .setOngoing(true)
            .build()

    private fun finishNotification(fileName: String, name: String?) {
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        val text = if (name != null) getString(R.string.import_done, name) else getString(R.string.import_failed, fileName)
        Toast.makeText(this, text, Toast.LENGTH_LONG).show()
        try {
            // The id is the hash of the manga name, or of the file name on failure, so the
            // notifications of finished imports stay apart.
            NotificationManagerCompat.from(this).notify(
                (name ?: fileName).hashCode(),
                NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setContentTitle(name ?: fileName)
                    .setContentText(text)
                    .setAutoCancel(true)
                    .build()
            )
        } catch (e: SecurityException) {
            // Without the notification permission, the toast is the only result shown.
            e.printStackTrace()
        }
    }

    companion object {
        const val ACTION_IMPORT = 60
        private const val CHANNEL_ID = "hk_import"
        private const val NOTIFICATION_ID = 60
        internal val IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "png", "webp", "gif", "bmp")
        private val ARCHIVE_EXTENSIONS = setOf("cbz", "zip")

        /**
         * Orders names with their numbers as numbers: "2.jpg" before "10.jpg".
         */
        fun compareNatural(a: String, b: String): Int {
            // Splits a name into runs of digits and of non-digits: "Page10.jpg" gives "page",
            // "10", ".jpg".
            val regex = Regex("\\d+|\\D+")
            val pa = regex.findAll(a.lowercase(Locale.ROOT)).map { it.value }.toList()
            val pb = regex.findAll(b.lowercase(Locale.ROOT)).map { it.value }.toList()
            for (i in 0 until minOf(pa.size, pb.size)) {
                val x = pa[i]
                val y = pb[i]
                // Two digit runs compare first by length without leading zeros, then as text: "2"
                // comes before "10" because length 1 < 2. "007" equals "7", so the next run
                // decides.
                val cmp = if (x[0].isDigit() && y[0].isDigit()) {
                    x.trimStart('0').length.compareTo(y.trimStart('0').length)
                        .takeIf { it != 0 } ?: x.trimStart('0').compareTo(y.trimStart('0'))
                } else {
                    // Mixed or non-digit runs compare by char codes, so "1" sorts before "a" but
                    // after ".".
                    x.compareTo(y)
                }
                if (cmp != 0) return cmp
            }
            // When all shared runs are equal, the name with fewer runs comes first: "a1" before
            // "a1b".
            return pa.size.compareTo(pb.size)
        }
    }
}

/**
 * Shows the notification under the id; without the notification permission it is only logged.
 */
internal fun Context.showNotification(id: Int, notification: Notification) {
    // notify throws SecurityException when posting is not permitted; the caller carries on.
    try {
        NotificationManagerCompat.from(this).notify(id, notification)
    } catch (e: SecurityException) {
        e.printStackTrace()
    }
}

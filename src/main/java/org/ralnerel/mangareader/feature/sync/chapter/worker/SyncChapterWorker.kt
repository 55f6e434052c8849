/*
 * Runs a periodic background check for new manga chapters and posts one notification for each
 * manga that has them. The companion schedules the worker hourly under one unique name, keeps any
 * schedule already in place, and can report or cancel it. doWork first tries to run in the
 * foreground with a progress notification. It then reads the update preferences and the connection
 * state, and only when both allow it asks NewChaptersProvider for updates. The result goes to
 * showNotification, which advances the progress notification and posts a notification per manga;
 * the count of results goes into the output Data.
 */
package org.ralnerel.mangareader.feature.sync.chapter.worker

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.net.ConnectivityManager
import android.os.Build
import android.preference.PreferenceManager
import android.provider.Settings
import android.util.TypedValue

import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.await

import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.ralnerel.mangareader.OpenMangaApplication
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.core.extention.getString
import org.ralnerel.mangareader.core.sources.ConnectionSource
import org.ralnerel.mangareader.feature.newchapter.work.PeriodicWorkScheduler
import org.ralnerel.mangareader.feature.preview.PreviewActivity2
import org.ralnerel.mangareader.items.MangaUpdateInfo
import org.ralnerel.mangareader.providers.NewChaptersProvider
import org.ralnerel.mangareader.utils.FileLogger
import org.ralnerel.mangareader.utils.glide.CustomImageModel

import com.bumptech.glide.Glide

import android.graphics.Bitmap

import java.util.concurrent.ExecutionException

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

class SyncChapterWorker(context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams), KoinComponent {
    companion object : PeriodicWorkScheduler {
        /**
         * True while any work under the unique name is still enqueued, blocked or running;
         * succeeded, failed and cancelled entries count as finished.
         */
        override suspend fun isScheduled(application: OpenMangaApplication): Boolean {
            return WorkManager.getInstance(application)
                .getWorkInfosForUniqueWork("hk_SyncChapterWorker").await()
                .any { !it.state.isFinished }
        }

        override suspend fun schedule(application: OpenMangaApplication) {
            // The worker runs once an hour, only on a connected network and when the battery is
            // not low, with exponential backoff starting at 30 minutes.
            val request = PeriodicWorkRequestBuilder<SyncChapterWorker>(1, TimeUnit.HOURS)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .setRequiresBatteryNotLow(true)
                        .build()
                )
                .addTag("hk_SyncChapterWorker")
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    30,
                    TimeUnit.MINUTES
                )
                .build()
            // KEEP leaves an existing periodic request in place, so calling schedule again does
            // not restart its period.
            WorkManager.getInstance(application)
                .enqueueUniquePeriodicWork("hk_SyncChapterWorker", ExistingPeriodicWorkPolicy.KEEP, request)
                .await()
        }

        override suspend fun unschedule(application: OpenMangaApplication) {
            WorkManager.getInstance(application).cancelUniqueWork("hk_SyncChapterWorker").await()
        }
    }

    /**
     * Supplies connection availability and the current network info for the Wi-Fi rule in doWork.
     */
    private val connectionSource: ConnectionSource by inject()

    /**
     * Holds the "chupd" switch and the "chupd.wifionly" flag, both read with a default of true.
     */
    val prefs by lazy { PreferenceManager.getDefaultSharedPreferences(applicationContext) }

    override val coroutineContext = Dispatchers.IO

    /**
     * The same manager creates both channels and posts both the progress notification and the
     * per-manga notifications.
     */
    private val notificationManager by lazy {
        NotificationManagerCompat.from(applicationContext)
    }

    // Interruption and cancellation are passed on; any other failure only means the work stays in the background.
    private suspend fun trySetForeground(worker: CoroutineWorker): Boolean {
        // Any other exception from getForegroundInfo or setForeground, such as the platform
        // refusing a foreground start, becomes a failure result and then false.
        val result = try {
            val foregroundInfo = worker.getForegroundInfo()
            worker.setForeground(foregroundInfo)
            kotlin.Result.success(Unit)
        } catch (e: InterruptedException) {
            throw e
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            kotlin.Result.failure(e)
        }
        return result.isSuccess
    }

    override suspend fun doWork(): Result {
        // The boolean is ignored, so the check runs whether or not the worker became foreground.
        trySetForeground(this@SyncChapterWorker)
        // failed is never changed, so the output always reports 0 failures.
        val failed = 0
        var success = 0
        try {
            Timber.tag("hk_SyncChapterWorker").d(tags.joinToString())

            // With the switch off, the check is skipped and the worker still succeeds, reporting
            // success 0.
            if (prefs.getBoolean("chupd", true)) {
                val isUpdateOnlyOnWifi = prefs.getBoolean(
                    "chupd.wifionly",
                    true
                )
                // Example: connection available, Wi-Fi-only on, network type mobile gives false.
                // With Wi-Fi-only on and null network info, the let yields null and null == true
                // is false. With Wi-Fi-only off, any available connection is enough.
                val canUpdate = connectionSource.isConnectionAvailable()
                        && (!isUpdateOnlyOnWifi || (connectionSource.getNetworkInfo()
                    ?.let { it.type == ConnectivityManager.TYPE_WIFI }) == true)

                if (canUpdate) {
                    val newChapters = withContext(Dispatchers.IO) {
                        NewChaptersProvider.getInstance(applicationContext).checkForNewChapters()
                    }
                    // success counts the manga entries returned, not chapters.
                    success = newChapters?.size ?: 0
                    // An empty array ends the run as a failure. A null result makes the !! throw,
                    // and the catch below also turns that into failure.
                    if (newChapters!!.isEmpty()) {
                        return Result.failure()
                    }
                    // showNotification catches its own exceptions, so a posting error still leads
                    // to success here.
                    showNotification(items = newChapters)
                }
            }

            Timber.tag("hk_" + this::class.java.simpleName)
                .d("success $success failed $failed")
            // The output carries the keys "success" and "failed".
            val data = Data.Builder()
            data.apply {
                putInt("success", success)
                putInt("failed", failed)
            }
            return Result.success(data.build())
        } catch (e: Exception) {
            Timber.e(e)
            return Result.failure()
        }
    }

    /**
     * Loads the cover with a blocking Glide call on IO and returns the same builder. If the load
     * fails, bitmap stays null and setLargeIcon(null) clears the icon. The builder is shared
     * across items, so this stops the previous manga's cover from carrying over.
     */
    private suspend fun loadLargeIcon(url: String, notification: NotificationCompat.Builder) =
        withContext(Dispatchers.IO) {
            val model = CustomImageModel(
                url, null
            )
            var bitmap: Bitmap? = null
            try {
                bitmap = Glide.with(applicationContext).asBitmap().load(model).submit().get()
            } catch (e: ExecutionException) {
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            notification.setLargeIcon(bitmap)
            notification
        }


    /**
     * Builds a silent low-importance channel and a progress notification with id 85, the same id
     * that showNotification later reuses to update progress. From Q onward the data-sync service
     * type is declared.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo {
        val notificationChannel =
            NotificationChannelCompat.Builder("hk_track_worker", NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(applicationContext.getString(R.string.app_name))
                .setShowBadge(false)
                .setSound(null, null)
                .setLightsEnabled(false)
                .build()
        notificationManager.createNotificationChannel(notificationChannel)

        // A max of 0 makes the progress bar indeterminate, because setProgress is passed
        // progressMax == 0.
        val notification = createWorkerNotification(0, 0)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(
                85,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        } else {
            ForegroundInfo(85, notification)
        }
    }

    private suspend fun showNotification(items: Array<MangaUpdateInfo>) {
        // The per-manga notifications are posted on their own channel, created here before the
        // first post.
        notificationManager.createNotificationChannel(
            NotificationChannelCompat.Builder("hk_trackingAR", NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(applicationContext.getString(R.string.new_chapters))
                .setShowBadge(true)
                .build()
        )
        // One builder is reused for every item. Each iteration sets the text, title, number, icon,
        // style, intents and action again so that no field keeps the previous manga's value.
        val notification = NotificationCompat.Builder(applicationContext, "hk_trackingAR")
            .setSound(null)

        try {
            // index is 1-based, so with 3 items the progress notification shows 1/3, 2/3, then
            // 3/3.
            items.forEachIndexed { pos, item ->
                val index = pos + 1
                // From Android 13 the runtime notification permission decides. Before that, the
                // app-level notification setting decides.
                var areNotificationsEnabled = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ContextCompat.checkSelfPermission(
                        applicationContext,
                        Manifest.permission.POST_NOTIFICATIONS
                    ) == PackageManager.PERMISSION_GRANTED
                } else {
                    NotificationManagerCompat.from(applicationContext).areNotificationsEnabled()
                }
                // A blocked progress channel also suppresses the progress update. This check looks
                // only at the "hk_track_worker" channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && areNotificationsEnabled) {
                    val manager = NotificationManagerCompat.from(applicationContext)
                    val channel = manager.getNotificationChannel("hk_track_worker")
                    if (channel != null && channel.importance == NotificationManager.IMPORTANCE_NONE) {
                        areNotificationsEnabled = false
                    }
                }
                if (areNotificationsEnabled) {
                    // A null tag with id 85 replaces the foreground notification from
                    // getForegroundInfo instead of adding a new one.
                    notificationManager.notify(
                        null,
                        85,
                        createWorkerNotification(
                            items.size,
                            index,
                        )
                    )
                }

                val id = item.mangaId
                val tv = TypedValue()
                val resolvedAttrs = applicationContext.obtainStyledAttributes(
                    tv.data,
                    intArrayOf(me.zhanghai.android.materialprogressbar.R.attr.colorPrimary)
                )
                // Falls back to 0 if the attribute does not resolve. The TypedArray is recycled
                // right after the read.
                val color = resolvedAttrs.getColor(0, 0)
                resolvedAttrs.recycle()
                // Example: chapters 12 and lastChapters 9 give 3 new chapters, which selects the
                // 2..10 phrase and the badge number 3.
                val newChapterCount = item.chapters - item.lastChapters

                // A count of 1 gets the singular phrase and 2 to 10 get the plural phrase. Every
                // other value, including 0, negative numbers and anything above 10, falls to the
                // last branch.
                when (newChapterCount) {
                    1 -> {
                        notification.setContentText("فصل جديد")
                    }
                    in 2..10 -> {
                        notification.setContentText("${newChapterCount} فصول جديدة ")
                    }
                    else -> {
                        notification.setContentText("${newChapterCount} فصل جديد ")
                    }
                }
                notification.setSmallIcon(R.drawable.ic_stat_library_books_primary)
                // A null or empty name becomes an empty title.
                val mangaName = item.mangaName.takeIf { it?.isNotEmpty() ?: false } ?: ""
                notification.setContentTitle(mangaName)
                notification.setNumber(newChapterCount)

                // A failed cover load is logged to FileLogger and the notification is still
                // posted.
                try {
                    loadLargeIcon(item.imageCoverUrl, notification)
                } catch (e: Exception) {
                    FileLogger.getInstance(applicationContext).report("hk_SyncChapterWorker", e)
                    e.printStackTrace()
                }
                val style = NotificationCompat.InboxStyle(notification)
                // These are the last `newChapterCount` entries of the list, with null entries skipped. A
                // negative count makes takeLast throw, and the outer catch then stops every
                // remaining item.
                item.chaptersList.takeLast(newChapterCount).forEach {
                    it?.let {
                        style.addLine(it)
                    }
                }
                // Unlike the content title, these take the raw name, which can be null.
                style.setSummaryText(
                    item.mangaName
                )
                    .setBigContentTitle(item.mangaName)
                notification.setStyle(style)


                // The item's update bundle travels with the intent to the preview screen.
                val intent = Intent(
                    applicationContext,
                    PreviewActivity2::class.java
                )
                    .putExtras(item.updateBundle)
                // The manga id is the request code, so each manga gets its own PendingIntent.
                // FLAG_UPDATE_CURRENT refreshes that intent's extras on a later run.
                val flag = PendingIntentCompat.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                notification.setContentIntent(
                    PendingIntent.getActivity(
                        applicationContext,
                        id,
                        intent,
                        flag,
                    )
                )
                // This goes to NotificationReceiver with the same bundle. getActivity and
                // getBroadcast keep separate PendingIntents even though both use the same request
                // code.
                val markAsReadIntent = Intent(
                    applicationContext,
                    NotificationReceiver::class.java
                ).putExtras(item.updateBundle)

                // The builder is shared by all items, so drop the previous item's action first.
                notification.clearActions()
                notification.addAction(
                    R.drawable.ic_bookmark_add_white_24dp,
                    getString(R.string.mark_as_read),
                    PendingIntent.getBroadcast(
                        applicationContext,
                        id,
                        markAsReadIntent,
                        flag
                    )
                )
                notification.setAutoCancel(true)
                notification.setSound(null)
                notification.color = color
                notification.setShortcutId(item.mangaId.toString())
                notification.priority = NotificationCompat.PRIORITY_DEFAULT
                // Tag plus manga id lets a later run replace the same manga's notification. The
                // tag also keeps a manga with id 85 apart from the progress notification, which
                // has a null tag.
                notificationManager.notify(
                    "hk_SyncChapterWorker",
                    id,
                    notification.build()
                )
            }

        } catch (e: Exception) {
            // Reached from any exception in the loop; items not yet posted are skipped for this
            // run.
            e.printStackTrace()
            e.message?.let {
                android.util.Log.e(
                    "hk_SyncChapterWorker",
                    it
                )
            }
            e.let { FileLogger.getInstance(applicationContext).report("hk_SyncChapterWorker", it) }
        }
    }

    /**
     * progressMax 0 gives an indeterminate bar. The cancel action uses WorkManager's cancel intent
     * for this worker's id. Work tagged "hk_tracking_oneshot" shows its notification immediately;
     * other runs let the system defer it.
     */
    private fun createWorkerNotification(progressMax: Int, progress: Int): Notification {
        val notificationBuilder = NotificationCompat.Builder(applicationContext, "hk_track_worker")
            .setContentTitle(applicationContext.getString(R.string.app_name))
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setDefaults(0)
            .setOngoing(false)
            .setOnlyAlertOnce(true)
            .setSilent(true)
            .setSound(null)
            .addAction(
                R.drawable.ic_close_white_24dp,
                applicationContext.getString(R.string.cancel),
                WorkManager.getInstance(applicationContext).createCancelPendingIntent(id)
            )
            .setProgress(progressMax, progress, progressMax == 0)
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .setForegroundServiceBehavior(
                if (tags.contains("hk_tracking_oneshot")) {
                    NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE
                } else {
                    NotificationCompat.FOREGROUND_SERVICE_DEFERRED
                },
            )

        // Channel settings exist only from O, so the settings action opens the "hk_track_worker"
        // channel page only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.addAction(
                R.drawable.ic_settings_white_24dp,
                applicationContext.getString(R.string.settings),
                PendingIntent.getActivity(
                    applicationContext,
                    0,
                    Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                        .putExtra(
                            Settings.EXTRA_APP_PACKAGE,
                            applicationContext.packageName
                        )
                        .putExtra(
                            Settings.EXTRA_CHANNEL_ID,
                            "hk_track_worker"
                        ),
                    PendingIntentCompat.FLAG_IMMUTABLE
                ),
            )
        }
        return notificationBuilder.build()
    }


    object PendingIntentCompat {
        /**
         * FLAG_IMMUTABLE exists only from API 23. Below that, 0 adds no flag and leaves the other
         * flags unchanged when combined with or.
         */
        val FLAG_IMMUTABLE: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_IMMUTABLE
        } else {
            0
        }
    }

}

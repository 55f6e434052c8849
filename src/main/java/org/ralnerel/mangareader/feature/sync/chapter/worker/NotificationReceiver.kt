package org.ralnerel.mangareader.feature.sync.chapter.worker

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import org.ralnerel.mangareader.providers.NewChaptersProvider

/**
 * "Mark as read" of a new-chapters notification: the manga's new chapters count as seen and its
 * notification goes away. The intent carries the manga's update bundle (its id under "id").
 */
class NotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val mangaId = intent.getIntExtra("id", 0)
        NotificationManagerCompat.from(context).cancel("hk_SyncChapterWorker", mangaId)
        val appContext = context.applicationContext
        val pending = goAsync()
        Thread {
            try {
                NewChaptersProvider.getInstance(appContext).markAsViewed(mangaId)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                pending.finish()
            }
        }.start()
    }
}

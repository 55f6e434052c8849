package org.ralnerel.mangareader.feature.sync

import android.app.Service
import android.content.Intent
import android.os.IBinder

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * A started service that runs [processIntent] in a coroutine for every start, one start at a time,
 * and stops itself when the last one is done. An error goes to [onError].
 */
abstract class CoroutineIntentService : Service() {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private val mutex = Mutex()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val jobContext = IntentJobContextImpl(startId)
        scope.launch {
            mutex.withLock {
                try {
                    processIntent()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    jobContext.onError(e)
                } finally {
                    jobContext.stop()
                }
            }
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    protected abstract suspend fun processIntent()

    protected abstract fun IntentJobContextImpl.onError(error: Throwable)

    /** One start of the service. */
    inner class IntentJobContextImpl(val startId: Int) {
        fun stop() {
            stopSelf(startId)
        }
    }
}

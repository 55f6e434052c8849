/*
 * Runs database work on a Default-dispatcher scope, using the AppDatabase fetched from Koin when
 * the helper is built. Runnable bodies run in a transaction, and the optional callback runs on
 * Main only after that transaction returns. The lambda overload gets the database directly, with
 * no transaction. Each call returns before its work is done.
 */
package org.ralnerel.mangareader.core.util

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.ralnerel.mangareader.core.db.AppDatabase
import org.koin.java.KoinJavaComponent

class DatabaseExecuteHelper {

    val scope = CoroutineScope(Dispatchers.Default)

    val database = KoinJavaComponent.get<AppDatabase>(AppDatabase::class.java)

    fun execute(body: Runnable, backMain: () -> Unit){
        scope.launch {
            database.runInTransaction(body)
            withContext(Dispatchers.Main) {
                backMain()
            }
        }
    }
    fun execute(body: Runnable){
        scope.launch {
            database.runInTransaction(body)
        }
    }

    fun execute(block: (db: AppDatabase) -> Unit){
        scope.launch {
            block(database)
        }
    }

    companion object {
        /**
         * Launches block and swallows any Exception, cancellation included, so failures never
         * reach the scope.
         */
        internal fun CoroutineScope.safeLaunch(
            context: CoroutineContext = Dispatchers.Default,
            block: suspend CoroutineScope.() -> Unit
        ) = launch(context) {
            try {
                block()
            } catch (error: CancellationException) {
                // ignored
            } catch (error: Exception) {
                // ignored
            }
        }
    }
}

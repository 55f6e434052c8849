/*
 * Coroutine exception handler that logs every uncaught exception with Timber, then passes it to
 * the supplied callback.
 */
package org.ralnerel.mangareader.core.extention

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

import timber.log.Timber

/**
 * Registered under the given key; coroutines look handlers up by CoroutineExceptionHandler.Key.
 */
class LaunchNoExceptionHandler(key: CoroutineExceptionHandler.Key,
                               private val errorHandler: (Throwable) -> Unit
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Timber.e(exception)
        errorHandler.invoke(exception)
    }
}

/*
 * Handles uncaught coroutine exceptions for the fragment's context. Each exception is logged
 * first, then passed to the error handler container from a new coroutine on the main dispatcher.
 */
package org.ralnerel.mangareader.di

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.ralnerel.mangareader.core.errorhandler.ErrorHandlerContainer
import org.ralnerel.mangareader.core.exeption.ErrorExceptionMessage
import org.ralnerel.mangareader.core.extention.loge
import org.ralnerel.mangareader.core.lifecycle.JobController
import org.ralnerel.mangareader.feature.newchapter.view.NewChaptersFragment

/**
 * Built on the CoroutineExceptionHandler key, so coroutines that look up that key in their context
 * find this handler.
 */
internal class LifecycleExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    jobController: JobController,
    errorHandler: ErrorHandlerContainer
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    protected val jobController: JobController

    protected val errorHandler: ErrorHandlerContainer
    /**
     * The new coroutine joins mainJob, so if that job is already cancelled the handlers are never
     * called and only the log entry remains.
     */
    public override fun handleException(context: CoroutineContext, exception: Throwable) {
        loge(NewChaptersFragment::class.java.name, exception)
        // Hand the error to the handlers on the main thread, tied to the lifecycle job
        CoroutineScope(Dispatchers.Main + jobController.mainJob).launch {
            errorHandler.handle(ErrorExceptionMessage(exception))
        }
    }

    init {
        this.jobController = jobController
        this.errorHandler = errorHandler
    }
}

/*
 * Builds a Koin module whose scope, named after NewChaptersFragment, holds one JobController, one
 * error handler container and a coroutine context built from them, all tied to the given fragment.
 */
package org.ralnerel.mangareader.di

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers

import org.ralnerel.mangareader.core.errorhandler.DefaultErrorHandler
import org.ralnerel.mangareader.core.errorhandler.ErrorHandlerContainer
import org.ralnerel.mangareader.core.lifecycle.JobController
import org.ralnerel.mangareader.feature.newchapter.view.NewChaptersFragment
import org.koin.core.qualifier.named
import org.koin.dsl.module

fun lifecycleFeatureModule(fragment: NewChaptersFragment) = module {
    scope(named<NewChaptersFragment>()) {
        scoped { JobController(fragment) }
        scoped { ErrorHandlerContainer().apply { errorHandlers.add(DefaultErrorHandler(fragment)) } }
        // Takes the two scoped objects above, so coroutines started with this context share the
        // fragment's mainJob and send their failures to the same handlers.
        scoped<CoroutineContext> {
            val jobController = get<JobController>()
            val errorHandler = get<ErrorHandlerContainer>()
            Dispatchers.Main + jobController.mainJob + LifecycleExceptionHandler(CoroutineExceptionHandler, jobController, errorHandler)
        }
    }
}

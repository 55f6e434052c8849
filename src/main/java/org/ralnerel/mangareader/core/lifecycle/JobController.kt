/*
 * Gives the new chapters fragment one SupervisorJob that is cancelled when the fragment is
 * destroyed, so coroutines started under it stop with that screen.
 */
package org.ralnerel.mangareader.core.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.SupervisorJob

import org.ralnerel.mangareader.feature.newchapter.view.NewChaptersFragment

class JobController(owner: NewChaptersFragment) {
    val mainJob: CompletableJob
    init {
        // A supervisor job lets one child fail without cancelling its siblings.
        mainJob = SupervisorJob()
        owner.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                mainJob.cancel()
            }
        })
    }
}

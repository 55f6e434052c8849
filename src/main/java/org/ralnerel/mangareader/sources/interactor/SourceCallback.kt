/*
 * Listener told when a manual source is created and when sources change.
 */
package org.ralnerel.mangareader.sources.interactor

import org.ralnerel.mangareader.sources.model.ManualSource

interface SourceCallback {

    fun onSourceCreate(ms: ManualSource)
    fun onSourcesUpdated()
}

/*
 * Wraps an Okio source so that every read first throws CancellationException if the given Job is
 * cancelled; a null job skips this check.
 */
package org.ralnerel.mangareader.core.util

import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive

import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource

class CancellableSource(val job: Job?, delegate: BufferedSource) : ForwardingSource(delegate) {

    override fun read(sink: Buffer, byteCount: Long): Long {
        job?.ensureActive()
        return super.read(sink, byteCount)
    }
}

/*
 * Logs errors with Timber, except cancellations, under a length-limited tag.
 */
@file:JvmName("TimberExtentionKt")

package org.ralnerel.mangareader.core.extention

import java.util.concurrent.CancellationException

import timber.log.Timber

fun loge(tag: String, e: Throwable) {
    // A 10-character tag gives range 0..9, keeping it whole.
    if (e !is CancellationException) {
        // Keep the tag to at most 25 characters
        Timber.tag(tag.substring(0..Math.min(24, tag.length - 1)))
            .e(Exception(e))
    }
}

/*
 * Runs block on the current value at once, then on each change once the returned flow is
 * collected.
 */
package org.ralnerel.mangareader.utils

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import org.ralnerel.mangareader.preference.Preference

fun <T> Preference<T>.asHotFlow(block: (T) -> Unit): Flow<T> {
    block(get())
    return changes().onEach { block(it) }
}

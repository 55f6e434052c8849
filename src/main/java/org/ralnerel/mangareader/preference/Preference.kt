package org.ralnerel.mangareader.preference

import kotlinx.coroutines.flow.Flow

/**
 * One stored value of a [PreferenceStore]: read, written, removed and watched by its key.
 */
interface Preference<T> {
    fun get(): T

    fun set(value: T)

    fun delete()

    /** Emits the value each time its key changes, starting with the next change. */
    fun changes(): Flow<T>
}

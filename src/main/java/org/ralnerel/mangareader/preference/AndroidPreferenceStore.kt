/*
 * Each getter builds a small preference object bound to one key, with a read and a write lambda
 * holding the type-specific SharedPreferences calls; values are read fresh on every get, written
 * asynchronously with apply, and watched through a change listener turned into a Flow.
 */
package org.ralnerel.mangareader.preference

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.conflate

/**
 * The [PreferenceStore] over the app's default SharedPreferences (the file the settings screens
 * write).
 */
class AndroidPreferenceStore(context: Context) : PreferenceStore {

    private val sharedPreferences: SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    override fun getString(key: String, defaultValue: String): Preference<String> =
        AndroidPreference(sharedPreferences, key, defaultValue,
            { p, k, d -> p.getString(k, d) ?: d },
            { e, k, v -> e.putString(k, v) })

    override fun getLong(key: String, defaultValue: Long): Preference<Long> =
        AndroidPreference(sharedPreferences, key, defaultValue,
            { p, k, d -> p.getLong(k, d) },
            { e, k, v -> e.putLong(k, v) })

    /**
     * toSet gives a separate set, so callers never hold the instance SharedPreferences returned,
     * which must not be modified.
     */
    override fun getStringSet(key: String, defaultValue: Set<String>): Preference<Set<String>> =
        AndroidPreference(sharedPreferences, key, defaultValue,
            { p, k, d -> p.getStringSet(k, d)?.toSet() ?: d },
            { e, k, v -> e.putStringSet(k, v) })

    /**
     * A missing key yields the default without calling deserializer; an exception from
     * deserializer other than ClassCastException reaches the caller of get.
     */
    override fun <T> getObject(
        key: String,
        defaultValue: T,
        serializer: (T) -> String,
        deserializer: (String) -> T,
    ): Preference<T> =
        AndroidPreference(sharedPreferences, key, defaultValue,
            { p, k, d -> p.getString(k, null)?.let(deserializer) ?: d },
            { e, k, v -> e.putString(k, serializer(v)) })

    private class AndroidPreference<T>(
        private val preferences: SharedPreferences,
        private val key: String,
        private val defaultValue: T,
        private val read: (SharedPreferences, String, T) -> T,
        private val write: (SharedPreferences.Editor, String, T) -> Unit,
    ) : Preference<T> {

        override fun get(): T = try {
            read(preferences, key, defaultValue)
        } catch (e: ClassCastException) {
            // A value of another type under this key reads as the default.
            defaultValue
        }

        override fun set(value: T) {
            // apply updates the in-memory value at once and writes to disk in the background.
            preferences.edit().also { write(it, key, value) }.apply()
        }

        override fun delete() {
            preferences.edit().remove(key).apply()
        }

        override fun changes(): Flow<T> = callbackFlow {
            // The value is re-read with get rather than taken from the callback, so a wrong type
            // still gives the default.
            val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changedKey ->
                if (changedKey == key) trySend(get())
            }
            preferences.registerOnSharedPreferenceChangeListener(listener)
            // The listener is unregistered when the collector is cancelled; conflate keeps only
            // the newest value for a slow collector.
            awaitClose { preferences.unregisterOnSharedPreferenceChangeListener(listener) }
        }.conflate()
    }
}

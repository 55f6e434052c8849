package org.ralnerel.mangareader.preference

/**
 * Typed preferences by key; [AndroidPreferenceStore] keeps them in SharedPreferences.
 */
interface PreferenceStore {

    fun getString(key: String, defaultValue: String = ""): Preference<String>

    fun getLong(key: String, defaultValue: Long = 0): Preference<Long>

    fun getStringSet(key: String, defaultValue: Set<String> = emptySet()): Preference<Set<String>>

    fun <T> getObject(
        key: String,
        defaultValue: T,
        serializer: (T) -> String,
        deserializer: (String) -> T,
    ): Preference<T>
}

/** Stored as the constant's name; an unknown name reads as [defaultValue]. */
inline fun <reified T : Enum<T>> PreferenceStore.getEnum(key: String, defaultValue: T): Preference<T> =
    getObject(key, defaultValue, { it.name }, { name ->
        enumValues<T>().firstOrNull { it.name == name } ?: defaultValue
    })

package org.ralnerel.mangareader.preference

/**
 * The sources repositories the user added and the last source list fetched from them (JSON).
 */
class SourcePreferences(private val preferenceStore: PreferenceStore) {

    fun sourcesRepos(): Preference<Set<String>> =
        preferenceStore.getStringSet("sources_repos", emptySet())

    fun sourcesStorageJson(): Preference<String> =
        preferenceStore.getString("sources_storage_json", "")
}

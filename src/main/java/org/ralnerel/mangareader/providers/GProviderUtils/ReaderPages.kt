package org.ralnerel.mangareader.providers.GProviderUtils

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The pages of a release: file names under the release's storage key.
 */
@Serializable
data class ReaderPages(
    @SerialName("storage_key")
    val storageKey: String,
    val pages: List<String>
)

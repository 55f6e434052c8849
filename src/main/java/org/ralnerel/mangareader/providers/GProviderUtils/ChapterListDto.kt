/*
 * Decodes a JSON object whose releases field holds a list of ChapterRelease entries.
 */
package org.ralnerel.mangareader.providers.GProviderUtils

import kotlinx.serialization.Serializable

@Serializable
data class ChapterListDto(
    val releases: List<ChapterRelease>
)

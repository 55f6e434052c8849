package org.ralnerel.mangareader.providers.GProviderUtils

import kotlinx.serialization.Serializable

/**
 * The manga as its details page gives it (mangaDataAction.mangaData).
 */
@Serializable
data class Manga(
    val id: Int,
    val title: String,
    val cover: String? = null,
    val summary: String? = null,
    val type: NameDto? = null,
    val categories: List<NameDto> = emptyList()
)

/*
 * Wraps one Manga under the mangaData key; with no default, decoding fails if that key is missing.
 */
package org.ralnerel.mangareader.providers.GProviderUtils

import kotlinx.serialization.Serializable

@Serializable
class MangaDetailsDto(
    val mangaData: Manga
)

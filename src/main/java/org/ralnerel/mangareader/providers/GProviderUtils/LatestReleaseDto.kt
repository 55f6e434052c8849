/*
 * Holds one latest-release entry as a kotlinx.serialization class, wrapping a single BrowseManga.
 */
package org.ralnerel.mangareader.providers.GProviderUtils

import kotlinx.serialization.Serializable

@Serializable
class LatestReleaseDto(
    val manga: BrowseManga
) {}

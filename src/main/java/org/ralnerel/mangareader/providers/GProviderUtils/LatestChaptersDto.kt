/*
 * Holds the list of latest releases as a kotlinx.serialization class, each entry a
 * LatestReleaseDto.
 */
package org.ralnerel.mangareader.providers.GProviderUtils

import kotlinx.serialization.Serializable

@Serializable
class LatestChaptersDto(
    val releases: List<LatestReleaseDto>
) {}

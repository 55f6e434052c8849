package org.ralnerel.mangareader.providers.GProviderUtils

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One team's release of a chapter: the release id opens its reader page.
 */
@Serializable
data class ChapterRelease(
    val id: Int,
    val chapterization: ChapterDto,
    @SerialName("team_name")
    val teamName: String? = null
)

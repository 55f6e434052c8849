/*
 * Holds one decoded chapter; the JSON key time_stamp fills timestamp, and chapter is a Float so it
 * can hold values like 10.5.
 */
package org.ralnerel.mangareader.providers.GProviderUtils

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChapterDto(
    val id: Int,
    val chapter: Float,
    val volume: Int,
    val title: String,

    @SerialName("time_stamp")
    val timestamp: Long
)

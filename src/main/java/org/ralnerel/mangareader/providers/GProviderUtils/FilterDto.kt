package org.ralnerel.mangareader.providers.GProviderUtils

import kotlinx.serialization.Serializable

/**
 * A single filter item
 */
@Serializable
class FilterDto(val id: Int, val name: String)

package org.ralnerel.mangareader.providers.GProviderUtils

import kotlinx.serialization.Serializable

/**
 * Wrapper for the manga type and category filters
 */
@Serializable
class FiltersDto(val mangaTypes: List<FilterDto>? = null, val categories: List<FilterDto>? = null)

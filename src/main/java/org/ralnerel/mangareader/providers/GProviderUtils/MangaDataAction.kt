/*
 * Wraps one value of any type in a serializable holder.
 */
package org.ralnerel.mangareader.providers.GProviderUtils

import kotlinx.serialization.Serializable

/**
 * Serialized form has one key, mangaDataAction, holding the value.
 */
@Serializable
class MangaDataAction<T> (
    val mangaDataAction: T
)

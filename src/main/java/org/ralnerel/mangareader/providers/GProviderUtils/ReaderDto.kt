/*
 * Outermost reader wrapper; decoding descends readerDataAction, then readerData, then release to
 * reach ReaderPages.
 */
package org.ralnerel.mangareader.providers.GProviderUtils

import kotlinx.serialization.Serializable

@Serializable
class ReaderDto(
    val readerDataAction: ReaderData
)

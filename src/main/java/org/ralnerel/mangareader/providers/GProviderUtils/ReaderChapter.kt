/*
 * Carries ReaderPages under the release key; ReaderData nests this type under readerData.
 */
package org.ralnerel.mangareader.providers.GProviderUtils

import kotlinx.serialization.Serializable

@Serializable
class ReaderChapter(
    val release: ReaderPages
)

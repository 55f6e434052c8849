/*
 * Middle decoding layer: ReaderDto holds this type, which holds a ReaderChapter under readerData.
 */
package org.ralnerel.mangareader.providers.GProviderUtils

import kotlinx.serialization.Serializable

@Serializable
class ReaderData(
    val readerData: ReaderChapter
)

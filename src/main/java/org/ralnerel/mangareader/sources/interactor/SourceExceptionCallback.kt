/*
 * Listener told that no source was found for a manga, along with a FromWich value.
 */
package org.ralnerel.mangareader.sources.interactor

import org.ralnerel.mangareader.feature.manga.domain.MangaInfo
import org.ralnerel.mangareader.sources.model.FromWich

interface SourceExceptionCallback {
    fun sourceNotFound(info: MangaInfo, from: FromWich)
}

/*
 * Fetches this manga's history record through the worker's history DAO, using the manga id
 * converted to Long.
 */
package org.ralnerel.mangareader.feature.newchapter

import org.ralnerel.mangareader.feature.manga.domain.MangaInfo

internal suspend fun SuggestionsWorker.historyEntry(mangaInfo: MangaInfo) =
	historyProvider.dao.getById(mangaInfo.id.toLong())

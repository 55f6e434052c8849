package org.ralnerel.mangareader.providers

import org.ralnerel.mangareader.feature.manga.domain.MangaInfo

/**
 * A manga proposed to the user, with how well its genres match the user's reading.
 */
class MangaSuggestion(@JvmField val manga: MangaInfo, @JvmField val relevance: Float)

package org.ralnerel.mangareader.feature.newchapter

import kotlin.math.pow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

import org.ralnerel.mangareader.core.db.entity.HistoryInfo
import org.ralnerel.mangareader.feature.manga.domain.MangaInfo
import org.ralnerel.mangareader.providers.MangaSuggestion
import org.ralnerel.mangareader.providers.staff.ProviderSummary

class SuggestionsWorker {

    /**
     * History entries come before favourites, so when both hold the same id, distinctBy keeps the
     * history copy. Each list is capped at 20, giving at most 40 seeds.
     */
    private val seedBlock: suspend CoroutineScope.() -> List<MangaInfo> = {
        val history = historyProvider.dao.getLast(20).run {
            HistoryInfo.historyToMangaList(this)
        }
        val favorite = favouriteProvider.getListOldUpdate(20)
        (history + favorite)
            .distinctBy { it.id }
    }

    /**
     * Orders ascending, so the least relevant suggestion sorts first.
     */
    private class RelevanceComparator : Comparator<MangaSuggestion> {
        override fun compare(o1: MangaSuggestion, o2: MangaSuggestion): Int =
            compareValues(o1.relevance, o2.relevance)
    }

    /**
     * One coroutine per source, in random order. The semaphore caps how many fetches run at once.
     */
    private fun producerBlock(
        sources: List<ProviderSummary>,
        semaphore: Semaphore,
        worker: SuggestionsWorker,
        tags: List<String>
    ): suspend ProducerScope<List<MangaInfo>>.() -> Unit = {
        sources.shuffled().forEach { summary ->
            launch {
                // The permit is held through send, so a slow consumer also holds back further
                // fetches.
                semaphore.withPermit {
                    val mangaProvider = summary.getaClass()
                    val suggestions = worker.getList(mangaProvider, tags)
                    send(suggestions)
                }
            }
        }
    }

    private class MangaSuggestionFlow(
        private val source: Flow<MangaInfo>,
        private val worker: SuggestionsWorker,
        private val tags: List<String>
    ) : Flow<MangaSuggestion> {
        override suspend fun collect(collector: FlowCollector<MangaSuggestion>) {
            source.collect { value ->
                // Each matching genre scores by the rank of the tag it matches,
                // normalized by the best score this many genres could reach.
                val colorsRelevance =
                    value.genres?.split(",").orEmpty()
                        .run {
                            val numerator = map { genre ->
                                tags.indexOfFirst { it.almostEquals(genre) }
                                    .takeIf { it >= 0 }?.let { tags.size - it } ?: 0
                            }
                                .sum().toDouble()
                            // This is the sum of the top size scores, T + (T-1) + … For tags
                            // [a,b,c] and genres "b,x": 2/5, squared to 0.16.
                            val denom =
                                size * (tags.size + tags.size + 1 - size) / 2.0
                            (numerator / denom).pow(2).toFloat()
                        }
                // Every item is emitted, including zero-relevance ones.
                val suggestion = MangaSuggestion(value, colorsRelevance)
                collector.emit(suggestion)
            }
        }
    }

}

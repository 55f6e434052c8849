/*
 * Pairs a history entry with a percentage, a badge color and a reading time.
 */
package org.ralnerel.mangareader.feature.settings.stats.data

import org.ralnerel.mangareader.core.db.entity.HistoryInfo

data class StatsRecord(val history: HistoryInfo, val percentage: Float, val color: Int, val time: ReadingTime)

/*
 * Loads the history entries that have a duration in an init coroutine on Dispatchers.Default, sums
 * their durations and maps each entry, longest first, to a StatsRecord with its share of the
 * total, an id-based color and its time in hours and minutes. Results go out through postValue
 * because this runs off the main thread.
 */
package org.ralnerel.mangareader.feature.settings.stats

import android.app.Application

import androidx.core.graphics.ColorUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.google.android.material.color.MaterialColors

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.ralnerel.mangareader.feature.settings.stats.data.ReadingTime
import org.ralnerel.mangareader.feature.settings.stats.data.StatsRecord
import org.ralnerel.mangareader.providers.HistoryProvider
import org.ralnerel.mangareader.utils.LayoutUtils

import java.util.concurrent.TimeUnit

import kotlin.math.abs

class StatsViewModel(application: Application) : AndroidViewModel(application) {

    private val context by lazy { application.applicationContext }
    private val historyProvider = HistoryProvider.getInstance(application)
    val statsLive = MutableLiveData<List<StatsRecord>>()
    val totalDuration = MutableLiveData<Long>()

    init {
        viewModelScope.launch(Dispatchers.Default) {
            if (!statsLive.value.isNullOrEmpty()) {
                return@launch
            }

            val records = historyProvider.dao.getHasDuration()
            var total = 0L
            val list = records.sortedByDescending { it.duration }.also { list ->
                list.forEach {
                    total += it.duration
                }
            }
            totalDuration.postValue(total)

            val mapped = list.map {
                // When the total is zero, every weight is 0 instead of a division by zero; for
                // example, durations of 30 and 10 minutes give 0.75 and 0.25.
                val weight = if (total > 0L) {
                    (it.duration / total.toFloat())
                } else {
                    0f
                }
                // Minutes are truncated: 5,430,000 ms is 90.5 min, so 90, stored as 1 hour and 30
                // minutes.
                val readTime = TimeUnit.MILLISECONDS.toMinutes(it.duration).toInt()
                // For example, id 725 gives hue 5 with saturation and lightness 0.5, then the
                // color is shifted toward the theme's colorSurfaceVariant.
                StatsRecord(
                    history = it,
                    percentage = weight,
                    // Hue derived from the id so each entry keeps a stable color
                    color = MaterialColors.harmonize(
                        ColorUtils.HSLToColor(
                            floatArrayOf((abs(it.id) % 360).toFloat(), 0.5f, 0.5f),
                        ),
                        LayoutUtils.getThemeColor(context ,com.google.android.material.R.attr.colorSurfaceVariant)
                    ),
                    time = ReadingTime(
                        minutes = readTime % 60,
                        hours = readTime / 60
                    )
                )
            }
            statsLive.postValue(mapped)
        }
    }


}

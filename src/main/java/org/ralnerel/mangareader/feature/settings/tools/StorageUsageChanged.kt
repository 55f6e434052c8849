package org.ralnerel.mangareader.feature.settings.tools

import android.content.res.ColorStateList
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup

import androidx.core.widget.TextViewCompat

import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.feature.settings.util.SegmentedBarView

internal suspend fun ToolView.onStorageUsageChanged() {
    // Runs after the suspend measurement finishes and then updates the views, so the caller must
    // resume on the main thread.
    val usage = collectStorageUsage()

    val savedColor = segmentColor(1)
    val pagesColor = segmentColor(2)
    val otherColor = segmentColor(3)
    // Only three segments are drawn, so available space gets a text label but no share of the bar.
    bar.setSegments(listOf(SegmentedBarView.Segment(usage.savedManga.percent, savedColor),
        SegmentedBarView.Segment(usage.pagesCache.percent, pagesColor),
        SegmentedBarView.Segment(usage.otherCache.percent, otherColor)))

    // Format string taking a label and a size
    val str = context.getString(R.string.storage_usage_pattern)
    // The usage values are in bytes, so BYTES formats them without any unit conversion.
    val size = ToolView.FileSize.BYTES
    labelStorage.text = str.format("\u0627\u0644\u062a\u0646\u0632\u064a\u0644\u0627\u062a", size.format(context, usage.savedManga.bytes))
    labelPagesCache.text = str.format("\u0627\u0644\u0635\u0641\u062d\u0627\u062a", size.format(context, usage.pagesCache.bytes))
    labelOtherCache.text = str.format("\u0622\u062e\u0631", size.format(context, usage.otherCache.bytes))
    labelAvailable.text = str.format("\u0645\u0633\u0627\u062d\u0629 \u0645\u062a\u0648\u0641\u0631\u0629", size.format(context, usage.available.bytes))

    // Each label's drawable is tinted with its segment's colour, so the label works as a legend
    // for the bar.
    TextViewCompat.setCompoundDrawableTintList(labelStorage, ColorStateList.valueOf(savedColor))
    TextViewCompat.setCompoundDrawableTintList(labelPagesCache, ColorStateList.valueOf(pagesColor))
    TextViewCompat.setCompoundDrawableTintList(labelOtherCache, ColorStateList.valueOf(otherColor))


    // Animate the labels' visibility change
    if (labelStorage.visibility != View.VISIBLE) {
        // The transition starts before the visibility changes so they animate, and only when the
        // labels are still hidden, so later refreshes do not animate. It requires parentView to be
        // a ViewGroup.
        TransitionManager.beginDelayedTransition(parentView as ViewGroup)
    }
    labelStorage.visibility = View.VISIBLE
    labelPagesCache.visibility = View.VISIBLE
    labelOtherCache.visibility = View.VISIBLE
}

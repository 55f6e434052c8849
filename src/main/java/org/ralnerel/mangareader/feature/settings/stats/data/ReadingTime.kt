/*
 * Holds a reading duration as separate hours and minutes and turns it into localized text with
 * string and plural resources.
 */
package org.ralnerel.mangareader.feature.settings.stats.data

import android.content.res.Resources

import org.ralnerel.mangareader.R

data class ReadingTime(
	val minutes: Int,
	val hours: Int
) {
	fun format(resources: Resources): String {
		val m = minutes
		val h = hours
		// For example, 2 hours and 0 minutes gives the hours plural alone, while 1 hour and 5
		// minutes gives both plurals joined by the template.
		return if (h == 0 && m == 0) {
			resources.getString(R.string.less_than_minute)
		} else if (h == 0) {
			resources.getQuantityString(R.plurals.minutes, m, m)
		} else if (m == 0) {
			resources.getQuantityString(R.plurals.hours, h, h)
		} else {
			val hourString = resources.getQuantityString(R.plurals.hours, h, h)
			val minuteString = resources.getQuantityString(R.plurals.minutes, m, m)
			resources.getString(R.string.joining_dates_template, hourString, minuteString)
		}
	}

	override fun toString(): String = "ReadingTime(minutes=$minutes, hours=$hours, isContinue=false)"

	// Includes the hash of a constant `false` flag alongside minutes and hours
	override fun hashCode(): Int = (minutes * 31 + hours) * 31 + false.hashCode()
}

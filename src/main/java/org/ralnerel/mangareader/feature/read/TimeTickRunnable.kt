/*
 * Runnable that asks the reader activity to refresh its time text.
 */
package org.ralnerel.mangareader.feature.read

internal class TimeTickRunnable(val activity: ReadActivity2):Runnable {
    override fun run() {
        activity.updateTimeText();
    }
}

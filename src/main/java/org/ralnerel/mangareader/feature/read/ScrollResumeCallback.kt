/*
 * When invoked, sets the scroll factory's resumed flag to the value given at construction.
 */
package org.ralnerel.mangareader.feature.read


class ScrollResumeCallback(val activity:ReadActivity2, private val resumed: Boolean): Function0<Unit> {
    override fun invoke() {
        activity.scrollFactory.isResumed = resumed
    }
}

/*
 * Receives the entries' names joined with ", " after each change.
 */
package org.ralnerel.mangareader.feature.settings.general.adapter

interface onTopicCallback {
    fun onUpdate(topic: String)
}

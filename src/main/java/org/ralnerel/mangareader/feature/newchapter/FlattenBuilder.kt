/*
 * Forwards each element of every collection that source emits to this collector, in order, through
 * a FlattenCollector.
 */
package org.ralnerel.mangareader.feature.newchapter

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun <T> FlowCollector<T>.flattenInto(source: Flow<Collection<T>>) {
	source.collect(FlattenCollector(this))
}

/*
 * Adapts a single-item collector to accept whole collections: each element is emitted in turn, and
 * an empty collection emits nothing.
 */
package org.ralnerel.mangareader.feature.newchapter

import kotlinx.coroutines.flow.FlowCollector

internal class FlattenCollector<T>(
	private val collector: FlowCollector<T>
) : FlowCollector<Collection<T>> {

	override suspend fun emit(value: Collection<T>) {
		for (item in value) {
			collector.emit(item)
		}
	}
}

package org.ralnerel.mangareader.feature.newchapter

import kotlin.comparisons.compareValues

// Orders entries by the size of their lists, largest first.
internal class MostFrequentComparator<K, V> : Comparator<Map.Entry<K, List<V>>> {

	override fun compare(a: Map.Entry<K, List<V>>, b: Map.Entry<K, List<V>>): Int {
		// Arguments are swapped so the sort is descending. Equal sizes return 0, so a stable sort
		// keeps their original order.
		return compareValues(b.value.size, a.value.size)
	}
}

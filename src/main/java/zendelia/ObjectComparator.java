/*
 * Sorts a vector of CacheEntry objects into ascending sortKey order by handing itself to
 * HeapSorter2 as the comparator.
 */
package zendelia;

import java.util.Vector;

public final class ObjectComparator implements ItemComparator, VectorCallback {

	@Override
	public final void accept(Vector array) {
		HeapSorter2.sort(array, this);
	}
	
	@Override
	public final int compare(Object left, Object right) {
		CacheEntry r1 = (CacheEntry) left;
		CacheEntry r2 = (CacheEntry) right;

		if (r1.sortKey < r2.sortKey) {
			return -1;
		} else {
			return 1;
		}
	}	
}

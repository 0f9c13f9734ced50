/*
 * Gives cached views of the layers in source.byName, sorted by bearing ascending or descending
 * with HeapSorter. Each view is built on first request and reused until invalidate clears both, so
 * callers must invalidate after the registry changes.
 */
package zendelia;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

final class SortedEntries {
	private Vector<MapLayer> ascending;
	private Vector<MapLayer> descending;
	private NamedRegistry source;

	SortedEntries(NamedRegistry layers) {
		source = layers;
	}

	private static void addAll(Vector<MapLayer> list, Hashtable<String, MapLayer> table) {
		Enumeration enumeration = table.elements();
		while (enumeration.hasMoreElements()) {
			Object element = enumeration.nextElement();
			((Vector) list).add(element);
		}
	}

	private void addAscending(Vector<MapLayer> list, Hashtable<String, MapLayer> table) {
		addAll(list, table);
		HeapSorter.sort(list, new ItemComparator() {
			@Override
			public final int compare(Object a, Object b) {
				MapLayer layerA = (MapLayer) a;
				MapLayer layerB = (MapLayer) b;
				// Ties return 1 rather than 0, so the order of layers with equal bearing depends
				// on the sorter.
				return layerA.getBearing() < layerB.getBearing() ? -1 : 1;
			}
		});
	}

	private void addDescending(Vector<MapLayer> list, Hashtable<String, MapLayer> table) {
		addAll(list, table);
		HeapSorter.sort(list, new ItemComparator() {
			@Override
			public final int compare(Object a, Object b) {
				MapLayer lyrA = ((MapLayer) a);
				MapLayer lyrB = ((MapLayer) b);
				return lyrA.getBearing() > lyrB.getBearing() ? -1 : 1;
			}
		});
	}

	final Vector<MapLayer> getAscending() {
		// Built once and then returned as the same Vector, so caller changes persist in the cache.
		if (ascending == null) {
			ascending = new Vector<MapLayer>();
			addAscending(ascending, source.byName);
		}

		return ascending;
	}

	final Vector<MapLayer> getDescending() {
		if (descending == null) {
			descending = new Vector<MapLayer>();
			addDescending(descending, source.byName);
		}

		return descending;
	}

	/**
	 * Only drops the caches; the next getAscending or getDescending re-reads byName.
	 */
	final void invalidate() {
		ascending = null;
		descending = null;
	}
	
}

/*
 * Sorts a Vector in place with heapsort, accessing it through a VectorWrapper and ordering it by
 * an ItemComparator, and separately decodes percent-escaped strings. sort builds a max-heap, then
 * repeatedly moves the root past the shrinking heapSize boundary.
 */
package zendelia;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class HeapSorter2 {
	private VectorWrapper elements;
	private ItemComparator comparator;
	private int heapSize;

	public HeapSorter2() {
	}

	private HeapSorter2(VectorWrapper elements, ItemComparator comparator) {
		this.elements = elements;
		this.comparator = comparator;
		this.heapSize = elements.size();
	}

	public static void sort(Vector elements, ItemComparator comparator) {
		HeapSorter2 sorter = new HeapSorter2(new VectorWrapper(elements), comparator);

		// Sifts every parent down, from the last one (heapSize / 2 - 1) back to the root; with 5
		// elements that is index 1, then index 0.
		for (int index = sorter.heapSize / 2 - 1; index >= 0; index--) {
			sorter.siftDown(index);
		}

		// Each pass moves the current largest element to the first slot outside the heap, so the
		// Vector ends in ascending comparator order.
		while (sorter.heapSize > 1) {
			sorter.heapSize--;
			sorter.swap(0, sorter.heapSize);
			sorter.siftDown(0);
		}
	}

	private void siftDown(int index) {
		int maxIdx;

		while ((maxIdx = index * 2 + 1) < heapSize) {
			if (maxIdx + 1 < heapSize
					&& comparator.compare(elements.getElement(maxIdx + 1), elements.getElement(maxIdx)) == 1) {
				maxIdx++;
			}

			int compareVal = comparator.compare(
					elements.getElement(index), elements.getElement(maxIdx));

			// A result of 1 means the parent is greater and 0 means equal; any other value counts
			// as smaller and triggers the swap.
			if (compareVal != 0 && compareVal != 1) {
				swap(index, maxIdx);
				index = maxIdx;
			} else {
				break;
			}
		}
	}

	public static String decode(String encoded, String encoding)
			throws UnsupportedEncodingException {
		// Plus signs become spaces before escapes are read, so an escaped %2B still yields a
		// literal plus.
		encoded = encoded.replace('+', ' ');

		byte[] ba = null;
		final int length = encoded.length();
		final StringBuffer result = new StringBuffer(length);
		int fromIndex = 0;
		int toIndex;

		while (true) {
			toIndex = encoded.indexOf('%', fromIndex); // start of %xx

			if (toIndex < 0) {
				break;
			}

			result.append(encoded.substring(fromIndex, toIndex));
			fromIndex = toIndex;

			// find the end of the run of %xx sequences
			while (fromIndex + 2 < length && encoded.charAt(fromIndex)
					== '%') {
				// next %xx
				fromIndex += 3;
			}

			int size = (fromIndex - toIndex) / 3;

			if (ba == null || ba.length < size) {
				ba = new byte[size];
			}

			int cnt = 0;
			int i = toIndex;

			while (i < fromIndex) {
				int start = i + 1;
				int end = i + 3;

				try {
					ba[cnt] = (byte) Integer.parseInt(encoded.substring(start, end),
							16);
					cnt++;
					i += 3;
				} catch (NumberFormatException e) {
					// A non-hex pair ends the run early; the bytes decoded so far are kept, and
					// the '%' at i is copied literally below.
					e.printStackTrace();

					break;
				}
			}

			// A run of escapes is decoded together so that multi-byte characters stay intact;
			// "%C3%A9" in UTF-8 gives size 2 and one character.
			result.append(new String(ba, 0, cnt, encoding));

			// a '%' that could not be decoded is kept as is
			if (i < length && encoded.charAt(i) == '%') {
				result.append('%');
				fromIndex = i + 1;
			} else {
				fromIndex = i;
			}
		}

		if (fromIndex < encoded.length()) {
			result.append(encoded.substring(fromIndex));
		}

		return result.toString();
	}

	private void swap(int index1, int index2) {
		Object e1 = elements.getElement(index1);
		// VectorWrapper.setElement takes the value first and the index second.
		elements.setElement(elements.getElement(index2), index1);
		elements.setElement(e1, index2);
	}
}

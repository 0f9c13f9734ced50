/*
 * Keeps BusinessEntry items in a Vector on top of Business, in the order they are added, and reads
 * them back by zero-based index.
 */
package zendelia;

import java.util.Vector;

/**
 * @exclude
 * Business subclass holding multiple entries.
 */
public final class ExtendedBusiness extends Business {

	public ExtendedBusiness() {
		items = new Vector(1);
	}

	public final int getCount() {
		return items.size();
	}

	public final void addItem(BusinessEntry item) {
		items.addElement(item);
	}

	/**
	 * An index outside 0 to getCount() - 1 makes Vector.elementAt throw.
	 */
	public final BusinessEntry getItem(int index)
			throws IndexOutOfBoundsException {
		return (BusinessEntry) items.elementAt(index);
	}

	private Vector items;
}

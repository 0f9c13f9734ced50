/*
 * Owns one Vector, created empty, and returns that same instance on request.
 */
package zendelia;

import java.util.Vector;

public final class VectorHolder {
	private Vector items = new Vector();

	public final Vector getItems() {
		return this.items;
	}
}

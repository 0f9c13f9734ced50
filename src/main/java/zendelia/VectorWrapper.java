/*
 * Thin indexed view over a Vector given at construction; get, set and size act on it directly,
 * with Vector's own bounds checks.
 */
package zendelia;

import java.util.Vector;

public class VectorWrapper {
	Vector items;

	VectorWrapper(Vector paramVector) {
		this.items = paramVector;
	}

	public Object getElement(int paramInt) {
		return this.items.elementAt(paramInt);
	}

	public void setElement(Object paramObject, int paramInt) {
		this.items.setElementAt(paramObject, paramInt);
	}

	public int size() {
		return this.items.size();
	}
}

/*
 * Callback interface with one method that receives a Vector.
 */
package zendelia;

import java.util.Vector;

public abstract interface VectorListener {
	public abstract void onVectorReady(Vector paramVector);
}

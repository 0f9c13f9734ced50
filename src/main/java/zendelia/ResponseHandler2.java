/*
 * Abstract Request whose subclasses must handle a response carrying a NetworkInfoList.
 */
package zendelia;

import com.navbuilder.nb.Request;

public abstract class ResponseHandler2 implements Request {
	protected ResponseHandler2() {
	}

	public abstract void onResponse(NetworkInfoList networks)
			throws IllegalStateException;
}

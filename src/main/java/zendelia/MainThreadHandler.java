/*
 * Lazily created single holder for a Handler bound to the main Looper, so work posted through
 * mHandler runs on the UI thread.
 */
package zendelia;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadHandler {

	private static MainThreadHandler instance;

	Handler mHandler;

	protected MainThreadHandler() {
		mHandler = new Handler(Looper.getMainLooper());
	}

	public static MainThreadHandler getInstance() {

		if (instance == null) {
			instance = new MainThreadHandler();
		}

		return instance;
	}

}

/*
 * Lazily created shared instance whose Handler is bound to the main Looper, so any Runnable posted
 * from any thread runs later on the main thread.
 */
package zendelia;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadPoster {

    private static MainThreadPoster instance;
	private Handler mHandler;

    protected MainThreadPoster() {
    // Posts runnables to the main thread
        mHandler = new Handler(Looper.getMainLooper());
    }//end constructor

    public static MainThreadPoster getInstance() {

        if(instance == null) {
            instance = new MainThreadPoster();
        }

        return instance;

    }//end getInstance

   public final void post(Runnable runnable) {
        mHandler.post(runnable);
    }
}

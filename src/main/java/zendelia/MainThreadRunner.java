/*
 * Hands a Runnable to the handler held by the MainThreadHandler singleton.
 */
package zendelia;

public class MainThreadRunner {

    public MainThreadRunner(){

    }

    public void postToMainThread(Runnable runnable) {
        MainThreadHandler.getInstance().mHandler.post(runnable);
    }
}

package zendelia;

import com.navbuilder.nb.NBErrorHandler;

/**
 * Runs a subclass's runTask on its own thread and catches every Throwable it throws. In debug
 * builds the stack trace is printed. The error is then passed to the handler from getCallback, or
 * dropped when that returns null, so the thread always ends without propagating the error.
 */
public abstract class ProtectedThread extends Thread {
    public ProtectedThread() {
    }

    public ProtectedThread(final String name) {
        super(name);
    }

    public abstract void runTask();

    public abstract NBErrorHandler getCallback();

    @Override
    public void run() {
        try {
            this.runTask();
        }
        catch (Throwable t) {
            if (Debug.DEBUG) {
                System.out.println("Exception in ProtectedThread subclass");
                t.printStackTrace();
            }
            final NBErrorHandler callback = this.getCallback();
            if (callback != null) {
                callback.handleError(t);
            }
        }
    }
}

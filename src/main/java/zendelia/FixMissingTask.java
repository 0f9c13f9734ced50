/*
 * Holds one request; when run, it marks the request timed out and then reports error 9031 through
 * it.
 */
package zendelia;

/**
 * Runs when a request timed out without a fix: it reports the error to the request's listener.
 */
final class FixMissingTask implements Runnable {

    private LocationRequestBase request;

    FixMissingTask(LocationRequestBase request) {
        this.request = request;
    }

    @Override
    public final void run() {
        // The flag is set before the error goes out, so code reacting to the error already sees
        // the request as timed out.
        request.timedOut = true;
        request.notifyError(9031);
    }
}

/*
 * Prints a log entry to standard output, followed by its throwable's stack trace when it has one;
 * calls on one instance are serialized by the lock.
 */
package zendelia;

public final class ErrorLogger {
    private int errorCount = 0;
    private boolean logEnabled = false;

    public final synchronized void logError(LogEntry report) {
        System.out.println(report);
        if(report.getThrowable() != null) {
            report.getThrowable().printStackTrace();
        }

    }
}

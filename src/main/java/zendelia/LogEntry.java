package zendelia;

/**
 * One entry for the error logger: a message or a throwable, with the category bits and level it
 * was logged with.
 */
public final class LogEntry {
    private final String message;
    private final Throwable throwable;
    private final long category;
    private final byte level;

    public LogEntry(String message, long category, byte level) {
        this.message = message;
        this.throwable = null;
        this.category = category;
        this.level = level;
    }

    public LogEntry(Throwable throwable, long category, byte level) {
        this.message = throwable == null ? null : throwable.getMessage();
        this.throwable = throwable;
        this.category = category;
        this.level = level;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public String toString() {
        return "[" + level + "/" + Long.toHexString(category) + "] " + message;
    }
}

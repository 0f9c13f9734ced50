package zendelia;

/**
 * Static logging helpers. Entries reach the error logger only when Debug.DEBUG is set and both
 * localTime and localLevel are non-zero.
 */
public final class DebugLog
{

    private DebugLog()
    {
    }

    public static void info(String s)
    {
        // info logs at level 8 and logWarning at level 2, both with the same long value.
        logMessage(s, 0x8000000000000000L, (byte)8);
    }

    public static void logWarning(Throwable throwable)
    {
        logThrowable(throwable, 0x8000000000000000L, (byte)2);
    }

    public static void logMessage(String s, long l, byte byte0)
    {
        if(Debug.DEBUG && localTime != 0L && localLevel != 0)
        {
            LogEntry logEntry = new LogEntry(s, l, byte0);
            mlog.logError(logEntry);
        }
    }

    public static void logThrowable(Throwable throwable, long l, byte byte0)
    {
        if(Debug.DEBUG && localTime != 0L && localLevel != 0)
        {
            LogEntry logEntry = new LogEntry(throwable, l, byte0);
            mlog.logError(logEntry);
        }
    }

    public static LogChannel newTimer(long l)
    {
        return new LogChannel(l);
    }

    /**
     * Both of these start at zero.
     */
    private static long localTime = 0L;
    private static int localLevel = 0;
    private static ErrorLogger mlog = new ErrorLogger();
    private static TileStats tStats = TileStats.getInstance();

}

/*
 * Static logging entry points whose only working output is the QA log. logEvent appends a
 * timestamped line to an in-memory byte buffer, getInputStream and getSize read that buffer, and
 * resetLogs empties it. The other log methods either do nothing or call logRequest, which is
 * empty, with a fixed type and size, reporting any exception through writeLog to a warning
 * channel. Every public method is static synchronized on the class, the same lock LocationLog
 * takes.
 */
package zendelia;

import java.io.InputStream;

public class NbiLogger
{
    protected static Marker logBuffer = new Marker();

    private static boolean logEnabled = false;

    private static LogChannel logger = DebugLog.newTimer(524288L);

    /**
     * Prevent instance creation.
     */
    protected NbiLogger()
    {
    }

    /** The QA log: one line per event, kept until it is reset. */
    private static java.io.ByteArrayOutputStream qaLog = new java.io.ByteArrayOutputStream();

    private static synchronized void appendLog(String payload)
    {
        // Each line is the milliseconds since the epoch, a space, the payload and a newline,
        // encoded with the platform default charset. For example, payload "x" at time 1000 gives
        // "1000 x\n".
        byte[] line = (System.currentTimeMillis() + " " + payload + "\n").getBytes();
        // The buffer keeps growing until resetLogs is called.
        qaLog.write(line, 0, line.length);
    }

    public static synchronized void logEvent(String summary)
    {
        NbiLogger.appendLog(summary);
    }

    public static synchronized void logMessage(String message)
    {
    }

    public static synchronized void logSms(String sms)
    {
        try
        {
            short requestType = (short) 50;
            NbiLogger.logRequest(requestType, 200);
        }
        catch (Exception ex)
        {
            NbiLogger.writeLog("logSMS > " + ex.getMessage());
        }
    }

    /**
     * Not synchronized itself; within this document it is called from code that already holds the
     * class lock.
     */
    protected static void writeLog(String logEntry)
    {
        logger.logWarning(logEntry);
    }

    public static synchronized void logTrafficRegion(int eventCount, double south1, double south2, String eventId)
    {
        try
        {
            short requestType = (short) 137;
            NbiLogger.logRequest(requestType, 36);
        }
        catch (Exception ex)
        {
            NbiLogger.writeLog("logTrafficRegion > " + ex.getMessage());
        }
    }

    public static synchronized void logCacheFlags(int size, int flags, int status, byte secure, byte type)
    {
    }

    public static synchronized void logRasterCacheState(int a, int b, int c, int d, int e)
    {
        try
        {
            short requestType = (short) 86;
            NbiLogger.logRequest(requestType, 20);
        }
        catch (Exception ex)
        {
            NbiLogger.writeLog("logRasterCacheState > " + ex.getMessage());
        }
    }

    public static synchronized void logNbiRequest(String payload, int a, int b, int c)
    {
    }

    public static synchronized void logTrafficFlow2(String roadSegmentId, String linkId, char roadCategory, double weightedAverageSpeed, double pathId)
    {
        try
        {
            short requestType = (short) 138;
            NbiLogger.logRequest(requestType, 43);
        }
        catch (Exception ex)
        {
            NbiLogger.writeLog("logTrafficFlow2 > " + ex.getMessage());
        }
    }

    public static synchronized void logTrafficFlow(String eventId, String roadId, String localRoadNumber, int eventIndex)
    {
    }

    public static synchronized void logRequest(short payloadType, int payloadSize)
    {
    }

    private static synchronized void logRequestPayload(short payloadType, GpsFix2 dummy)
    {
    }

    public static synchronized void logLocation(String name, int latitude, int longitude, int localTime)
    {
    }

    public static synchronized void logGpsFix(GpsFix2 gpsFix)
    {
        // Passes type 3 to logRequestPayload, which is empty, so nothing is recorded.
        logRequestPayload((short) 3, gpsFix);
    }

    public static synchronized void logPlace(String name, int localTime, int horizontalAcc, int locationType)
    {
    }

    public static synchronized void logGpsFixRecord(GpsFix2 dummy)
    {
        try
        {
            short requestType = (short) 38;
            logRequest(requestType, 82);
        }
        catch (Exception ex)
        {
            NbiLogger.writeLog("logGpsFixInternal > " + ex.getMessage());
        }
    }

    public static synchronized void clear()
    {
    }

    public static synchronized void close()
    {
    }

    public static synchronized void flushLogs()
    {
    }

    public static synchronized void resetLogs()
    {
        qaLog.reset();
    }

    public static synchronized void writeBuffer(byte[] buffer)
    {
    }

    /** The QA log as it stands now. */
    public static synchronized InputStream getInputStream()
    {
        // toByteArray copies the bytes as they stand now, so events logged later do not appear in
        // the returned stream.
        return new java.io.ByteArrayInputStream(qaLog.toByteArray());
    }

    public static synchronized int getSize()
    {
        // Counts bytes, not lines.
        return qaLog.size();
    }
}

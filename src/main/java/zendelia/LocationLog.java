/*
 * Static logging hooks for location replies and requests. Each one, holding the NbiLogger class
 * lock, hands a fixed request type and size to NbiLogger.logRequest and writes any exception
 * message through writeLog. None of the method arguments are read.
 */
package zendelia;

public final class LocationLog extends EventLogger
{
    public static void logLocationReply(double request, double error, short channel, byte message)
    {
        synchronized (NbiLogger.class)
        {
            try
            {
                short requestType = (short) 123;
                // The size passed is 19, written as 17 + 2.
                NbiLogger.logRequest(requestType, 17 + 2);
            }
            catch (Exception ex)
            {
                writeLog("logNbiLocationReply : " + ex.getMessage());
            }
        }
    }


    public static void logLocationRequest(int client, int name, int message, int host, byte session,
            String request, int secure, int feature)
    {
        synchronized (NbiLogger.class)
        {
            try
            {
                short requestType = (short) 122;
                // The size passed here is 31, written as 29 + 2.
                NbiLogger.logRequest(requestType, 29 + 2);
            }
            catch (Exception ex)
            {
                writeLog("logNbiLocationRequest : " + ex.getMessage());
            }
        }
    }
}

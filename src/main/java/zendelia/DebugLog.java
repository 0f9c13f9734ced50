/*
 * Wraps a message or throwable with a long value and a level byte in a LogEntry and hands it to
 * one shared ErrorLogger, while newTimer gives each caller its own LogChannel. As a SearchListener
 * bound to a TrafficIncidentLayer, an instance rebuilds pins from each results page and asks for
 * the next page. Errors and time-outs clear the layer's lastBounds.
 */
package zendelia;

import com.navbuilder.nb.NBException;
import com.navbuilder.nb.Request;

/**
 * Static logging helpers. Entries reach the error logger only when Debug.DEBUG is set and both
 * localTime and localLevel are non-zero.
 *
 * An instance receives search results for a TrafficIncidentLayer, turns each incident into a pin,
 * and asks for further pages.
 */
public final class DebugLog
    implements SearchListener
{

    private TrafficIncidentLayer layer;

    public DebugLog()
    {
    }

    DebugLog(TrafficIncidentLayer trafficincidentlayer)
    {
        layer = trafficincidentlayer;
    }

    public static void info(String s)
    {
        // Messages go at level 8 and throwables at level 2, both with the same long argument.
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

    /**
     * A new channel is built on every call; nothing is kept per value.
     */
    public static LogChannel newTimer(long l)
    {
        return new LogChannel(l);
    }

    private static long localTime = 0L;
    private static int localLevel = 0;
    private static ErrorLogger mlog = new ErrorLogger();
    private static TileStats tStats = TileStats.getInstance();

    public static void log(String tag, String message)
    {
        String line = (new StringBuilder(String.valueOf(tag))).append(": ").append(message).toString();
    }

    @Override
    public final void onResults(SearchResults searchresults, BaseTask basetask)
    {
        // Without a client on the layer the whole page is ignored.
        if (layer.client != null)
        {
            // Any mode other than "more" marks a first page, so old pins are cleared; the
            // follow-up pages requested below set "more" and add to the existing pins.
            if (layer.request.getDisplayMode() != "more")
                layer.removeAllPins();
            layer.lastUpdateTime = System.currentTimeMillis();
            int resultCount = searchresults.getResultCount();
            for (int j = 0; j < resultCount; j++)
            {
                TrafficIncident2 incident = searchresults.getResult(j).getMapSource();
                int iconType;
                // Severity picks the icon: 0 gives 11, 1 gives 10, and any value other than -1
                // gives 9, so severity 2 gives 9.
                switch (incident.getSeverity())
                {
                case -1: 
                    // Incidents of this severity are not shown
                    continue;
                case 0: 
                    iconType = 11;
                    break;
                case 1: 
                    iconType = 10;
                    break;
                default:
                    iconType = 9;
                    break;
                }
                // The road is copied into the name before the pin is built from the incident.
                incident.setName(incident.getRoad());
                TrafficIncidentPin pin = new TrafficIncidentPin(iconType, incident);
                // Types 1 to 9 each get their own subtitle; 0, negative values and values above 9
                // fall to "Miscellaneous Event".
                switch (incident.getType())
                {
                case 1: 
                    pin.setSubTitle("Accident");
                    break;

                case 2: 
                    pin.setSubTitle("Congestion");
                    break;

                case 3: 
                    pin.setSubTitle("Disabled Vehicle");
                    break;

                case 4: 
                    pin.setSubTitle("Road Hazard");
                    break;

                case 5: 
                    pin.setSubTitle("Unscheduled Construction");
                    break;

                case 6: 
                    pin.setSubTitle("Construction");
                    break;

                case 7: 
                    pin.setSubTitle("Planned Event");
                    break;

                case 8: 
                    pin.setSubTitle("Mass Transit");
                    break;

                case 9: 
                    pin.setSubTitle("Other News");
                    break;

                default:
                    pin.setSubTitle("Miscellaneous Event");
                    break;
                }
                layer.addPin(pin, false, false, true);
            }

            layer.updateChildBounds(layer, layer.getViewBounds());
            // The size is checked only after the whole page is added, so one page can push the
            // layer past 75, but then no further page is asked for.
            if (searchresults.hasMoreResults() && layer.size() < 75)
            {
                layer.request.setDisplayMode("more");
                // The same request object is run again with only its mode changed.
                basetask.execute(layer.request);
            }
        }
    }

    @Override
    public final void onRequestCancelled(Request handler)
    {
    }

    @Override
    public final void onRequestComplete(Request handler)
    {
    }

    /**
     * Errors and time-outs clear lastBounds, while cancel, completion, progress and start leave
     * the layer untouched.
     */
    @Override
    public final void onRequestError(NBException nbexception, Request handler)
    {
        layer.lastBounds = null;
    }

    @Override
    public final void onRequestProgress(int progress, Request handler)
    {
    }

    @Override
    public final void onRequestStart(Request handler)
    {
    }

    @Override
    public final void onRequestTimedOut(Request handler)
    {
        layer.lastBounds = null;
    }
}

/*
 * Static front end for analytics: each recording call forwards to the AnalyticsManager singleton,
 * and a flag table tracks which event types are switched on. The flags run parallel to the name
 * table, so index i in one matches index i in the other. Only recordGpsFix checks the singleton
 * for null before using it.
 */
package zendelia;

public final class AnalyticsEvents {
    /**
     * Index 0 holds an empty name, so the real event names start at index 1.
     */
    static String[] eventNames = {"", "search-query-event", "search-detail-event", "map-event", "place-message-event", "call-event", "add-favorites-event", "route-request-event", "route-reply-event", "route-state-event", "gps-probes-event", "impression-event", "facebook-update-event", "wifi-probes-event"};
    /**
     * Sized from the name table so both arrays have the same length; every flag starts false.
     */
    static boolean[] enabledFlags = new boolean[eventNames.length];

    private AnalyticsEvents() {
    }

    public static int recordEvent(SearchOptions searchOptions) {
        return AnalyticsManager.getInstance().logSearchEvent(searchOptions);
    }

    public static void setValue(int key, float value) {
        AnalyticsManager.getInstance().logFloatEvent(key, value);
    }

    public static void setNamedValue(String name, int key, float value) {
        AnalyticsManager.getInstance().logNamedEvent(name, key, value);
    }

    public static void recordPair(Waypoint first, Waypoint second, String label) {
        AnalyticsManager.getInstance().logPairEvent(first, second, label);
    }

    public static void recordGpsFix(GpsFix2 gpsFix2) {
        if (AnalyticsManager.getInstance() != null) {
            AnalyticsManager.getInstance().onLocationUpdate(gpsFix2);
        }
    }

    public static boolean isEnabled() {
        return AnalyticsManager.getInstance().uploadAndWait();
    }

    static void resetFlags() {
        for (int i = 0; i < enabledFlags.length; i++) {
            enabledFlags[i] = false;
        }
    }

    /**
     * Matching ignores case and stops at the first hit, so "Map-Event" sets flag 3; an unknown
     * name changes nothing.
     */
    static void enableEvent(String name) {
        for (int i = 0; i < eventNames.length; i++) {
            if (eventNames[i].equalsIgnoreCase(name)) {
                enabledFlags[i] = true;
                return;
            }
        }
    }
}

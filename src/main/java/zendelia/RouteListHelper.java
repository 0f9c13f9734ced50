package zendelia;

/**
 * RouteListHelper - helper for the segments and traffic regions of a route.
 */
public class RouteListHelper {

    private RouteContext source;
    private RouteResult items;

    /**
     * RouteListHelper - default constructor.
     */
    public RouteListHelper() {
    }

    /**
     * Constructor.
     *
     * @param ta route context using
     */
    public RouteListHelper(RouteContext ta) {

        this.source = ta;
        // The default constructor leaves source and items null, so refreshItems and
        // computeDistances need this constructor.
        items = ta.getLocation();
    }

    /**
     * isSupportedLocale - returns true if the passed in locale is "en-US" or "es-US".
     *
     * @param locale The locale to check.
     * @return Returns true if the passed in locale is among the supported
     * locales.
     */
    public static boolean isSupportedLocale(String locale) {

        if (locale == null) {
            return false;
        }
        return (locale.equals("en-US") || locale.equals("es-US"));
    }

    public void refreshItems() {

        int sc = items.getSegmentCount();
        NavigationState ntd;
        for (int s = 0; s < sc; s++) {
            ntd = items.getSegment(s);
            // Null segments are skipped.
            if (ntd == null) {
                continue;
            }
            ntd.reset();
        }
    }

    public void computeDistances() {

        int sc = items.getSegmentCount();
        Maneuver2 man;
        TrafficRegion item;
        double d = 0;
        double offset = -1;
        source.getRequestInfo();

        // Walks segments and regions backwards. Each traffic region gets its own length plus the
        // lengths of the contiguous traffic regions after it. Example: regions at offset 0 (length
        // 100) and offset 100 (length 50) get 150 and 50.
        for (int s = sc - 1; s >= 0; s--) {
            // Every segment must be a non-null Maneuver2 here, unlike in refreshItems.
            man = (Maneuver2) items.getSegment(s);
            int mtic = man.getTrafficRegionCount();

            for (int t = mtic - 1; t >= 0; t--) {
                item = man.getTrafficRegion(t);
                if ((item.getCategory().equalsIgnoreCase("G")) || (item.getType() != 1)) {
                    // not a traffic segment: restart the accumulation
                    d = 0;
                    offset = -1;
                } else {
                    // A region whose end lies before the previously seen offset leaves a gap, so
                    // the sum restarts with that region's length.
                    if (offset == -1 || item.getOffset() + item.getLength() < offset) {
                        d = item.getLength();
                    } else {
                        d += item.getLength();
                    }
                    item.setDistance(d);
                    offset = item.getOffset();
                }
            }
        }
    }
}

/*
 * Holds one computed route: origin and destination businesses, a route id, two endpoints, and an
 * ordered Vector of NavigationState segments, plus a static cache of byte arrays shared by every
 * instance. Segments are appended with addSegment. computeTotals then sums per-segment values into
 * totalTime and totalDistance, so it has to run again after segments change. computeSegmentInfo
 * groups segments up to the next non-NC command into a ScoreSummary, optionally together with the
 * group that follows. Instruction and maneuver text come from DirectionResources through the
 * context's path builder.
 */
package zendelia;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class Route implements RouteResult {
    private Business origin;
    private Business destination;
    private byte[] routeId;
    private double totalDistance;
    private double totalTime;
    private int selectedIndex;
    private GeoPoint2[] endpoints;
    private Vector segments = new Vector();
    /**
     * Stays 3000 until setRouteError replaces it.
     */
    private short routeError = 3000;
    private RouteContext context;
    /**
     * Static, so every Route shares it. Hashtable synchronizes each call and throws
     * NullPointerException for a null key or value.
     */
    private static Hashtable cache = new Hashtable();

    public Route(RouteContext context) {
        this.context = context;
    }

    public static void storeRouteData(String key, byte[] data) {
        cache.put(key, data);
    }

    public static Enumeration listCacheKeys() {
        return cache.keys();
    }

    @Override
    public final Business getStartPoint() {
        return this.origin;
    }

    @Override
    public final Business getEndPoint() {
        return this.destination;
    }

    @Override
    public final String getInstruction(int index, int mode, DirectionResources resources) {
        // The shared path builder is switched to mode 1 just for this lookup and reset afterwards,
        // so later users of the builder see its usual mode.
        this.context.getPathBuilder().setMode(1);
        String text = resources.getImageSource().getImageId(index, false, this.context.getPathBuilder());
        this.context.getPathBuilder().resetMode();
        return text;
    }

    @Override
    public final FormattedTextList getManeuver(int index, boolean flag, DirectionResources resources, boolean compact) {
        return resources.getTextSource().buildRoute(index, true, compact, "static-text", this.context.getPathBuilder());
    }

    public final void setDestination(Business destination) {
        this.destination = destination;
    }

    public final void addSegment(NavigationState segment) {
        this.segments.addElement(segment);
    }

    @Override
    public final NavigationState getSegment(int index) {
        // An out-of-range index returns null instead of throwing.
        return index >= 0 && index < this.segments.size()?(NavigationState)this.segments.elementAt(index):null;
    }

    @Override
    public final long getSegmentTime(int index) {
        // Sums each segment's elapsed time over the whole route, truncating each value to int
        // before adding.
        int count = this.getSegmentCount();
        int total = 0;

        for(int i = 0; i < count; ++i) {
            NavigationState state = this.getSegment(i);
            total += (int)state.getElapsedTime();
        }

        return total;
    }

    @Override
    public final double getSegmentDistance(int index) {
        // Sums getTotalDelay from index to the last segment. A negative index starts at 0, and an
        // index at or past the count gives 0.0.
        if(index < 0) {
            index = 0;
        }

        int count = this.getSegmentCount();
        double total = 0.0D;

        for(; index < count; ++index) {
            NavigationState state = this.getSegment(index);
            total += state.getTotalDelay();
        }

        return total;
    }

    @Override
    public final long getSegmentDuration(int index) {
        int count = this.getSegmentCount();
        long total = 0L;

        // Sums getBearing over all segments as long values, the same per-segment quantity that
        // computeTotals adds into totalTime.
        for(int i = 0; i < count; ++i) {
            NavigationState state = this.getSegment(i);
            total += (long)state.getBearing();
        }

        return total;
    }

    @Override
    public final boolean isSegmentToll(int index) {
        boolean result;
        // -3 counts as toll without reading any segment. A missing segment gives false; otherwise
        // the result is true when its command is not an NC command.
        if(index == -3) {
            result = true;
        } else {
            NavigationState nstate = this.getSegment(index);
            result = nstate == null?false:!RouteSegmentCalc.isNcCommand(nstate.getCommand());
        }

        return result;
    }

    public final void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public final ScoreSummary computeSegmentInfo(int start, boolean includeNext) {
        // Start -3 or -1 yields the empty summary with endIndex -1. Any other start walks forward
        // from start. The start segment's own distance, time and delay are left out, and each
        // later segment adds its own. The walk stops at the first segment whose command is not NC,
        // which becomes endIndex. Example: commands NC, NC, X at 0 to 2 with start 0 give endIndex
        // 2 and sum segments 1 and 2.
        if(start != -3 && start != -1) {
            boolean offRoute = false;
            int nextIndex = -1;
            NavigationState first = this.getSegment(start);
            int count = this.getSegmentCount();
            double distance = 0.0D;
            int index = start;
            int time = 0;
            NavigationState last = null;
            int endIndex = -1;
            double delay = 0.0D;

            // Accumulate segments up to and including the next non-NC command
            while(index < count) {
                last = this.getSegment(index);
                if(index != start) {
                    distance += last.getDistance();
                    // Time per segment is distance divided by getDistanceLeft, set to 0 when the
                    // divisor is 0 and truncated to int; 120 over 4 adds 30.
                    time += (int)(last.getDistanceLeft() != 0.0D ? last.getDistance() / last.getDistanceLeft() : 0.0D);
                    delay += last.getTotalDelay();
                }

                if(!RouteSegmentCalc.isNcCommand(last.getCommand())) {
                    endIndex = index;
                    break;
                }

                // If no non-NC command appears, endIndex ends on the last segment, count minus 1.
                endIndex = index++;
            }

            // The group counts as off route only if every visited segment is off route: the start
            // segment sets the flag, and each later segment keeps it only while both are true.
            // This loop goes on past endIndex through NC segments and stops at the first non-NC
            // one beyond it.
            for(int i = start; i < count; ++i) {
                NavigationState nstate = this.getSegment(i);
                if(i > endIndex && !RouteSegmentCalc.isNcCommand(nstate.getCommand())) {
                    break;
                }

                if(i != start) {
                    if(offRoute && nstate.isOffRoute()) {
                        offRoute = true;
                    } else {
                        offRoute = false;
                    }
                } else {
                    offRoute = nstate.isOffRoute();
                }
            }

            double nextWeight;
            int nextCount;
            double nextRatio;
            boolean nextEnabled;
            NavigationState nextSecond;
            // includeNext adds one level of look-ahead. The group starting at endIndex + 1 is
            // summarised with includeNext false, so the recursion is one level deep, and its
            // weight, count, ratio, enabled flag, second state and index go into this result.
            // Without it, nextIndex stays -1 and the other next values stay zero or null.
            if(includeNext) {
                ScoreSummary next = this.computeSegmentInfo(endIndex + 1, false);
                nextWeight = next.getWeight();
                nextCount = next.getCount();
                nextRatio = next.getRatio();
                nextEnabled = next.isEnabled();
                nextSecond = next.getSecond();
                nextIndex = next.getIndex();
            } else {
                nextSecond = null;
                nextEnabled = false;
                nextRatio = 0.0D;
                nextWeight = 0.0D;
                nextCount = 0;
            }

            return new ScoreSummary(distance, time, delay, offRoute, first, last, endIndex, nextWeight, nextCount, nextRatio, nextEnabled, nextSecond, nextIndex);
        } else {
            return new ScoreSummary(0.0D, 0, 0.0D, false, null, null, -1, 0.0D, 0, 0.0D, false, null, -1);
        }
    }

    final void setEndpoints(GeoPoint2 start, GeoPoint2 end) {
        this.endpoints = new GeoPoint2[]{start, end};
    }

    public final void setOrigin(Business origin) {
        this.origin = origin;
    }

    public final void setRouteError(short routeError) {
        this.routeError = routeError;
    }

    @Override
    public final short getRouteError() {
        return this.routeError;
    }

    @Override
    public final byte[] getRouteID() {
        return this.routeId;
    }

    @Override
    public final double getTotalDistance() {
        return this.totalDistance;
    }

    @Override
    public final int getSegmentCount() {
        return this.segments == null?0:this.segments.size();
    }

    @Override
    public final GeoPoint2[] getSegments() {
        return this.endpoints;
    }

    @Override
    public final int getLegCount() {
        return this.selectedIndex;
    }

    public final Vector getSegmentsList() {
        return this.segments;
    }

    public final void computeTotals() {
        // Totals restart from zero on each call, so repeated calls do not add up. Each segment's
        // getBearing goes into totalTime and its getDistance into totalDistance.
        int count = this.getSegmentCount();
        this.totalDistance = 0.0D;
        this.totalTime = 0.0D;

        for(int i = 0; i < count; ++i) {
            this.totalTime += (double)this.getSegment(i).getBearing();
            this.totalDistance += this.getSegment(i).getDistance();
        }

    }

    public final boolean isLastSegmentFinal() {
        // A null or empty segment list gives false; otherwise the result is the last segment's
        // isReady.
        if(this.segments != null) {
            int last = this.segments.size() - 1;
            if(last >= 0) {
                return ((NavigationState)this.segments.elementAt(last)).isReady();
            }
        }

        return false;
    }

    public final void setRouteID(byte[] routeId) {
        this.routeId = routeId;
    }

    /** The index-th four bytes of the route id as a big-endian number; 0 past its end. */
    public final long getRouteIdPart(int index) {
        long part = 0L;
        // Example: id bytes 01 02 03 04 05 with index 0 give 0x01020304, and index 1 reads only
        // byte 05, giving 5, because a short tail is not shifted up. A null id gives 0.
        for (int i = index * 4; i < index * 4 + 4 && this.routeId != null && i < this.routeId.length; i++) {
            part = (part << 8) | (this.routeId[i] & 0xff);
        }
        return part;
    }
}

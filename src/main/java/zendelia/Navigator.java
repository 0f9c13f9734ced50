package zendelia;

/**
 * The Navigator class provides the basic implementation required for driving
 * navigation. Here you can query time or distance (given in meters)
 * to the next maneuver, as well as request the next maneuver itself.
 */
public class Navigator {
    private CategoryParser listener;
    private RouteContext trip;
    private Business destination;
    private boolean paused;
    private boolean forced;
    private int forcedState;

    /**
     * Creates a navigator for the given trip.
     * @param trip the trip that is to be navigated
     */
    public Navigator(RouteContext trip) {
        // Checks licensed feature 1024 before any state is set.
        Licensing.checkFeature(1024L);
        paused = false;
        this.trip = trip;
        reset();
    }

    /**
     * Creates a navigator without a trip. The trip must be set before
     * the trip related methods of this class are used.
     */
    public Navigator() {
        // trip stays null here, and most methods dereference it without a null check.
        Licensing.checkFeature(1024L);
        paused = false;
        reset();
    }

    /**
     * Removes the forced state (forced = false).
     */
    public void reset() {
        forcedState = -1;
        forced = false;
    }

    /**
     * Defines the listener of this navigator.
     * 
     * @param listener the listener
     */
    public void setListener(CategoryParser listener) {
        this.listener = listener;
    }

    /**
     * Defines the destination at which the trip will end.
     * @param destination the location of any place.
     */
    public void setDestination(Business destination) {
        this.destination = destination;
    }

    /**
     * Gets the remaining distance, in meters, from current maneuver to the
     * destination of the trip.
     *
     * @return remaining distance in meters
     * @exception MapRuntimeException if there's no route calculated suitable
     * for compute the route segments for a given maneuver index 
     */
    public double getRemainingDistance() throws MapRuntimeException {
        double[] buf = new double[1];
        // Not ready: totals from index 0 with no request. Ready: totals with the trip's request
        // and index -1. Only the distance slot is passed.
        if (!trip.isReady()) {
            trip.getRequestInfo();
            RouteSegmentCalc.accumulateRouteTotals(null, trip, 0, buf, null);
        } else {
            RouteSegmentCalc.accumulateRouteTotals(trip.getRequest(), trip, -1, buf, null);
        }
        return buf[0];
    }

    /**
     * The navigator will report this value as the state, instead of the
     * real one. Remove this effect with reset.
     * 
     * @param b    state wanted as forced in the navigator
     */
    public void setForcedState(int b) {
        forced = true;
        forcedState = b;
    }

    /**
     * Gets the distance in meters to the maneuver given in sequential
     * index. For index 0 of an active trip, zero is returned.
     *
     * @param i maneuver sequential index
     * @return distance to the particular maneuver specified.
     * @exception MapRuntimeException if there's no route calculated suitable
     * for compute the route segments for a given maneuver index 
     */
    public double getDistanceTo(int i) throws MapRuntimeException {
        double distanceTo = 0.0;
        // In this branch index 0 gives 0.0; any other index gives the maneuver distance plus its
        // weight.
        if (!trip.isReady()) {
            ScoreSummary ms = maneuverAt(i);
            if (ms.getSecond() == null) {
                throw new MapRuntimeException("invalid maneuver");
            }

            trip.getRequestInfo();
            if (i == 0) {
                trip.getRequestInfo();
            } else {
                distanceTo = ms.getFirst().getDistance() + ms.getWeight();
            }
        } else {
            // Only indices at or past the segment count are rejected here.
            if (i >= trip.getLocation().getSegmentCount()) {
                throw new MapRuntimeException("invalid maneuver");
            }
            distanceTo = trip.getLocation().getSegment(i).getDistance();
        }
        return distanceTo;
    }

    /**
     * Returns an estimated remaining time from current maneuver to the
     * destination of the trip.
     *
     * @return the estimated remaining time
     * @exception MapRuntimeException if there's no route calculated suitable
     * for compute the route segments for a given maneuver index 
     */
    public long getRemainingTime() throws MapRuntimeException {
        long[] buf = new long[2];
        // The two time slots are summed; 600 and 45 give 645.
        if (!trip.isReady()) {
            trip.getRequestInfo();
            RouteSegmentCalc.accumulateRouteTotals(null, trip, 0, null, buf);
        } else {
            RouteSegmentCalc.accumulateRouteTotals(trip.getRequest(), trip, -1, null, buf);
        }
        return buf[0] + buf[1];
    }

    /**
     * Gets the step distance in meters of the maneuver given in sequential
     * index.
     *
     * @param i maneuver sequential index
     * @return distance of that maneuver specified
     * @exception MapRuntimeException if there's no route calculated suitable
     * for compute the route segments for a given maneuver index
     */
    public double getStepDistance(int i) throws MapRuntimeException {
        double stepDistance = 0.0;
        // Unlike getDistanceTo, index 0 gets no special case here.
        if (!trip.isReady()) {
            ScoreSummary ms = maneuverAt(i);
            if (ms.getSecond() == null) {
                throw new MapRuntimeException("invalid maneuver");
            }
            stepDistance = ms.getFirst().getDistance() + ms.getWeight();
        } else {
            if (i >= trip.getLocation().getSegmentCount()) {
                throw new MapRuntimeException("invalid maneuver");
            }
            stepDistance = trip.getLocation().getSegment(i).getDistance();
        }
        return stepDistance;
    }

    /**
     * Returns the ending point of the trip.
     * 
     * @return ending point of the trip
     * @exception MapRuntimeException if the trip is not set
     */
    public Business getTrip() throws MapRuntimeException {
        if (trip == null) {
            throw new MapRuntimeException("null trip");
        }
        return trip.getLocation().getEndPoint();
    }

    /**
     * Returns the compass direction for the maneuver given by the specified
     * index.
     *
     * @param i the maneuver index
     * @return the compass direction for a given maneuver.
     * @exception MapRuntimeException if there's no route calculated suitable
     * for compute the route segments for a given maneuver index
     */
    public String getStreetName(int i) throws MapRuntimeException {
        String name;
        // The result is a compass direction built from the heading.
        if (!trip.isReady()) {
            ScoreSummary ms = maneuverAt(i);
            if (ms.getSecond() == null) {
                throw new MapRuntimeException("invalid maneuver");
            }
            name = FormatUtil.compassDirection(ms.getFirst().getHeading());
        } else {
            if (i >= trip.getLocation().getSegmentCount()) {
                throw new MapRuntimeException("invalid maneuver");
            }
            name = FormatUtil.compassDirection(trip.getLocation().getSegment(i).getHeading());
        }
        return name;
    }

    /**
     * Returns the destination of the active navigation operation.
     * 
     * @return it returns a place object that represents our navigation ending point
     * @exception MapRuntimeException if the destination for navigation is not set
     */
    public Business getDestination() throws MapRuntimeException {
        if (destination == null) {
            throw new MapRuntimeException("null destination");
        }
        return destination;
    }

    /**
     * Returns the title. Always returns an empty string.
     */
    public String getTitle() {
        return "";
    }

    /**
     * Returns the primary text for the specified base maneuver.
     * 
     * @param parameter the maneuver index
     * @return primary (operation) text of a maneuver
     * @exception MapRuntimeException if there's no route calculated suitable
     * for compute the route segments for a given maneuver index
     */
    public String getBasePrimaryText(int parameter) throws MapRuntimeException {
        String basePrimaryMessage;
        // The base-text getters check getFirst. maneuverAt guarantees getSecond only for indices
        // other than -1 and -3.
        if (!trip.isReady()) {
            ScoreSummary ms = maneuverAt(parameter);
            if (ms.getFirst() == null) {
                throw new MapRuntimeException("null base maneuver");
            }
            basePrimaryMessage = ms.getFirst().getStart().getPrimary();
        } else {
            if (parameter >= trip.getLocation().getSegmentCount()) {
                throw new MapRuntimeException("invalid maneuver");
            }
            basePrimaryMessage = trip.getLocation().getSegment(parameter).getStart().getPrimary();
        }
        return basePrimaryMessage;
    }

    /**
     * Returns the maximum distance.
     * 
     * @return the maximum distance
     * @exception MapRuntimeException if there's no route calculated
     */
    public double getMaxDistance() throws MapRuntimeException {
        return trip.getRequestInfo().getMaxDistance();
    }

    /**
     * Returns the primary text for the considered maneuver.
     * 
     * @param intt    the maneuver index
     * @return primary (operation) text of a maneuver
     * @exception MapRuntimeException if there's no route calculated suitable
     * for compute the route segments for a given maneuver index
     */
    public String getPrimaryText(int intt) throws MapRuntimeException {
        String primary = "";
        if (!trip.isReady()) {
            ScoreSummary ms = maneuverAt(intt);
            if (ms.getSecond() != null) {
                primary = ms.getSecond().getEnd().getPrimary();
            } else {
                throw new MapRuntimeException("null maneuver");
            }
        } else {
            if (intt >= trip.getLocation().getSegmentCount()) {
                throw new MapRuntimeException("invalid maneuver");
            }
            primary = trip.getLocation().getSegment(intt).getEnd().getPrimary();
        }
        return primary;
    }

    /**
     * Returns the base direction text.
     *
     * @param parameter    the maneuver index
     * @return base direction text for the considered maneuver
     * @see #getBasePrimaryText(int)
     */
    public String getBaseDirection(int parameter) throws MapRuntimeException {
        String textBase;
        if (!trip.isReady()) {
            ScoreSummary ms = maneuverAt(parameter);
            if (ms.getFirst() == null) {
                throw new MapRuntimeException("null base maneuver");
            }
            textBase = ms.getFirst().getEnd().getPrimary();
        } else {
            if (parameter >= trip.getLocation().getSegmentCount()) {
                throw new MapRuntimeException("invalid maneuver");
            }
            textBase = trip.getLocation().getSegment(parameter).getEnd().getPrimary();
        }
        return textBase;
    }

    /**
     * Returns the active CategoryParser.
     * 
     * @return listener
     */
    public CategoryParser getListener() throws MapRuntimeException {
        return listener;
    }

    /**
     * Returns the secondary text for the considered maneuver.
     *
     * @param parameter    the maneuver index
     * @return secondary text of the requested maneuver
     * @exception MapRuntimeException if there's no route calculated suitable
     * for compute the route segments for a given maneuver index
     */
    public String getSecondaryText(int parameter) throws MapRuntimeException {
        String secondaryMessage;
        if (!trip.isReady()) {
            ScoreSummary ms = maneuverAt(parameter);
            if (ms.getSecond() == null) {
                throw new MapRuntimeException("null maneuver");
            }
            secondaryMessage = ms.getSecond().getEnd().getSecondary();
        } else {
            if (parameter >= trip.getLocation().getSegmentCount()) {
                throw new MapRuntimeException("invalid maneuver");
            }
            secondaryMessage = trip.getLocation().getSegment(parameter).getEnd().getSecondary();
        }
        return secondaryMessage;
    }

    /**
     * Returns whether the navigator is running to its destination.
     *
     * @return whether the trip is not ready
     */
    public boolean isActive() throws MapRuntimeException {
        return !trip.isReady();
    }

    /**
     * Returns the distance to the route end point in route direction.
     * 
     * @return remaining distance in meters
     * @exception MapRuntimeException if there's no route calculated
     */
    public double getDistanceRemaining() throws MapRuntimeException {
        double distance;
        trip.getRequestInfo();
        if (0.0 != 0.0) {
            trip.getRequestInfo();
            distance = 0.0;
        } else {
            double[] buf = new double[1];
            RouteSegmentCalc.accumulateRouteTotals(trip.getRequest(), trip, -1, buf, null);
            distance = buf[0];
        }
        return distance;
    }

    /**
     * Returns the secondary text for the specified base maneuver.
     * 
     * @param i the maneuver index
     * @return secondary (descriptive) text for a particular maneuver
     * @exception MapRuntimeException if there's no route calculated suitable
     * for compute the route segments for a given maneuver index
     */
    public String getBaseSecondaryText(int i) throws MapRuntimeException {
        String message;
        if (!trip.isReady()) {
            ScoreSummary ms = maneuverAt(i);
            if (ms.getFirst() == null) {
                throw new MapRuntimeException("null maneuver");
            }
            message = ms.getFirst().getEnd().getSecondary();
        } else {
            if (i >= trip.getLocation().getSegmentCount()) {
                throw new MapRuntimeException("invalid maneuver");
            }
            message = trip.getLocation().getSegment(i).getEnd().getSecondary();
        }
        return message;
    }

    /**
     * Returns the guidance state for the maneuver given by the specified index.
     * 
     * @param i the maneuver index
     * @return guidance state
     * @exception MapRuntimeException if there's no route calculated suitable
     * for compute the route segments for a given maneuver index
     */
    public int getStateCode(int i) throws MapRuntimeException {
        int stateToReturn = 0;
        // -4 and -5 return 3 even while a forced state is set.
        if (i == -4 || i == -5) {
            stateToReturn = 0x00000003;
        } else if (forced) {
            stateToReturn = forcedState;
        } else {
            // With no forced state, the result is 0 while the trip is not ready and 3 once it is
            // ready.
            if (!trip.isReady()) {
                trip.getRequestInfo();
                stateToReturn = 0;
            } else {
                stateToReturn = 0x00000003;
            }
        }
        return stateToReturn;
    }

    /**
     * Returns an estimated remaining time from current maneuver to the
     * destination of the trip.
     * 
     * @return total time
     * @exception MapRuntimeException if there's no route calculated suitable
     * for compute the route segments for a given maneuver index 
     */
    public long getRemainingTimeNow() throws MapRuntimeException {
        long remanent = 0L;
        trip.getRequestInfo();
        if (0L != 0L) {
            trip.getRequestInfo();
            remanent = 0L;
        } else {
            long[] buf = new long[2];
            RouteSegmentCalc.accumulateRouteTotals(trip.getRequest(), trip, -1, null, buf);
            remanent = buf[0] + buf[1];
        }
        return remanent;
    }

    /**
     * Returns the route duration. Always returns zero.
     */
    public double getRouteDuration() {
        trip.getRequestInfo();
        return 0.0;
    }

    /**
     * Returns the command of the specified maneuver. Special indices
     * return fixed commands.
     */
    public String getCommand2(int i) throws MapRuntimeException {
        String str;
        // -3, -1, -4 and -5 return fixed commands without touching the trip.
        if (i == -3) {
            str = "OR.";
        } else if (i == -1) {
            str = "TS.";
        } else if (i == -4) {
            str = "SC.";
        } else if (i == -5) {
            str = "SC.S";
        } else if (!trip.isReady()) {
            ScoreSummary ms = maneuverAt(i);
            if (ms.getSecond() != null) {
                str = ms.getSecond().getCommand();
            } else {
                throw new MapRuntimeException("null maneuver");
            }
        } else {
            if (i >= trip.getLocation().getSegmentCount()) {
                throw new MapRuntimeException("invalid maneuver");
            }
            str = trip.getLocation().getSegment(i).getCommand();
        }
        return str;
    }

    /**
     * Returns the time to next maneuver, or zero if the trip is not ready.
     *
     * @return the time to the next maneuver
     */
    public long getTimeToNext() {
        long time = 0L;
        // Always zero while the trip is not ready.
        if (!trip.isReady()) {
            trip.getRequestInfo();
        } else {
            if (trip != null) {
                time = trip.getLocation().getSegmentTime(0);
            }
        }
        return time;
    }

    /**
     * Returns the command of the maneuver stack associated with the
     * specified maneuver.
     * 
     * @param maneuverIndex the maneuver index
     * @return the command associated with a stack
     * @exception MapRuntimeException if there's no route calculated suitable
     * for compute the route segments for a given maneuver index
     */
    public String getStackCommand(int maneuverIndex) throws MapRuntimeException {
        String str;
        // -4 and -5 return an empty string without touching the trip.
        if (maneuverIndex == -4) {
            str = "";
        } else if (maneuverIndex == -5) {
            str = "";
        } else {
            if (trip.getRequestInfo() == null) {
                throw new MapRuntimeException("not supported");
            }
            trip.getRequestInfo();
            if (5 == 0 || 0 == 0x6 || 0 == 0x7) {
                throw new MapRuntimeException("Invalid State");
            }
            ScoreSummary summary = this.maneuverAt(maneuverIndex);
            // A stack command needs a maneuver, an enabled summary and a third element; anything
            // else throws.
            if (summary.getSecond() != null && summary.isEnabled() && summary.getThird() != null) {
                str = summary.getThird().getCommand();
            } else {
                throw new MapRuntimeException("no stack");
            }
        }
        return str;
    }

    /**
     * Answers whether there is time or distance left to the next maneuver.
     *
     * @return hasNextManeuver
     */
    public boolean hasNextManeuver() {
        boolean hasNext;
        // Time left is checked first; otherwise the distance of segment 0 decides.
        if (this.getTimeToNext() > 0L) {
            hasNext = true;
        } else if (trip != null) {
            RouteResult rtData = trip.getLocation();
            if (!trip.isReady()) {
                trip.getRequestInfo();
            }
            if (rtData.getSegmentDistance(0) > 0.0) {
                hasNext = true;
            } else {
                hasNext = false;
            }
        } else {
            hasNext = false;
        }
        return hasNext;
    }

    /**
     * Returns whether the particular maneuver is a crossing.
     * Maneuver index -3 of an active trip always returns false.
     *
     * @param maneuverIndex    the maneuver index
     * @return is crossing maneuver
     * @exception MapRuntimeException if there's no route calculated suitable
     * for compute the route segments for a given maneuver index
     */
    public boolean isCrossing(int maneuverIndex) throws MapRuntimeException {
        boolean b;
        if (!trip.isReady()) {
            // -3 returns false only while the trip is not ready. When ready, -3 goes through the
            // bounds check to getSegment.
            if (maneuverIndex == -3) {
                b = false;
            } else {
                ScoreSummary ms = maneuverAt(maneuverIndex);
                if (ms.getFirst() == null) {
                    throw new MapRuntimeException("invalid maneuver");
                }
                b = ms.getFirst().getEnd().isCrossing();
            }
        } else {
            if (maneuverIndex >= trip.getLocation().getSegmentCount()) {
                throw new MapRuntimeException("invalid maneuver");
            }
            b = trip.getLocation().getSegment(maneuverIndex).getEnd().isCrossing();
        }
        return b;
    }

    /**
     * Returns whether the route has any legs.
     * 
     * @return having maneuvers
     */
    public boolean hasManeuvers() {
        // Counts legs, not segments.
        return trip.getLocation().getLegCount() > 0;
    }

    /**
     * Returns whether the particular maneuver is straight.
     * Maneuver index -3 of an active trip always returns false.
     * 
     * @param maneuverIndex the maneuver index
     * @return whether the particular maneuver is a straight
     * @exception MapRuntimeException if there's no route calculated suitable
     * for compute the route segments for a given maneuver index
     */
    public boolean isStraight(int maneuverIndex) throws MapRuntimeException {
        boolean b;
        if (!trip.isReady()) {
            // Same -3 rule as isCrossing.
            if (maneuverIndex == -3) {
                b = false;
            } else {
                ScoreSummary ms = maneuverAt(maneuverIndex);
                if (ms.getFirst() == null) {
                    throw new MapRuntimeException("invalid maneuver");
                }
                b = ms.getFirst().getEnd().isStraight();
            }
        } else {
            if (maneuverIndex >= trip.getLocation().getSegmentCount()) {
                throw new MapRuntimeException("invalid maneuver");
            }
            b = trip.getLocation().getSegment(maneuverIndex).getEnd().isStraight();
        }
        return b;
    }

    /**
     * Get the maneuver count.
     * 
     * @return the maneuver count
     */
    public int getManeuverCount() {
        // Returns the leg count, while the index checks elsewhere use the segment count.
        return trip.getLocation().getLegCount();
    }

    /**
     * Return whether the particular maneuver has been passed.
     * 
     * @param maneuverIndex  the maneuver index
     * @return whether the maneuver has been passed
     */
    public boolean isPassed(int maneuverIndex) {
        // No index check; the index goes straight to getSegment.
        return trip.getLocation().getSegment(maneuverIndex).isOffRoute();
    }

    /**
     * Returns the route progress. Always returns zero.
     *
     * @return current route progress
     */
    public double getProgress() {
        trip.getTrafficInfo();
        return 0.0;
    }

    /**
     * Returns the start index of the segments of a maneuver.
     *
     * @return the start index
     * @exception MapRuntimeException if there's no route calculated suitable
     * for compute the route segments for a given maneuver index
     */
    public int getStartIndex(int maneuverIndex) throws MapRuntimeException {
        int index;
        // -3 maps to 0 only for the not-ready lookup. When ready, the start is maneuverIndex + 1,
        // so 4 gives 5.
        int i = (maneuverIndex == -3 ? 0 : maneuverIndex);
        if (!trip.isReady()) {
            ScoreSummary sn = maneuverAt(i);
            int[] arr = new int[2];
            if (!RouteSegmentCalc.countNonNcSegments(trip, sn.getIndex(), arr)) {
                throw new MapRuntimeException("invalid maneuver");
            }
            index = arr[0];
        } else {
            index = maneuverIndex + 1;
        }
        return index;
    }

    /**
     * Returns the end index of the segments of a maneuver.
     *
     * @return the end index
     * @exception MapRuntimeException if there's no route calculated suitable
     * for compute the route segments for a given maneuver index
     */
    public int getEndIndex(int maneuverIndex) throws MapRuntimeException {
        int index;
        // Not ready: the end comes from the counted segments. Ready: it is the segment count.
        int i = (maneuverIndex == -3 ? 0 : maneuverIndex);
        if (!trip.isReady()) {
            ScoreSummary sn = maneuverAt(i);
            int[] arr = new int[2];
            if (!RouteSegmentCalc.countNonNcSegments(trip, sn.getIndex(), arr)) {
                throw new MapRuntimeException("invalid maneuver");
            }
            index = arr[1];
        } else {
            index = trip.getLocation().getSegmentCount();
        }
        return index;
    }

    /**
     * Returns if the route was a reroute. Always returns false.
     *
     * @return is reroute
     */
    public boolean isReroute() {
        if (!trip.isReady()) {
            trip.getTrafficInfo();
        }
        return false;
    }

    /**
     * Get the distance from the first leg to a given maneuver.
     *
     * @param maneuverIndex    the maneuver index
     * @return distance up to
     * @exception MapRuntimeException if there's no route calculated suitable
     * for compute the route segments for a given maneuver index
     */
    public double getDistanceUpTo(int maneuverIndex) throws MapRuntimeException {
        double dist = 0.0;
        ScoreSummary scoreSn = maneuverAt(maneuverIndex);
        int segIndex = scoreSn.getIndex();
        trip.getLocation().getSegment(segIndex);
        // This value is the segment count, and it bounds the loop below.
        int legCount = trip.getLocation().getSegmentCount();

        trip.getRequestInfo();
        if (-1 == 0 || -3 == 0) {
            for (int i = 0; i <= segIndex; ++i) {
                dist += trip.getLocation().getSegment(i).getDistance();
            }
            return dist;
        }

        trip.getRequestInfo();
        trip.getRequestInfo();
        // A negative segment index gives 0.0.
        if (segIndex < 0) {
            return dist;
        }

        trip.getRequestInfo();
        trip.getRequestInfo();
        // Segment 0 is left out. For segment index 3 with distances 100, 200, 300 and 400, the sum
        // is 200 + 300 + 400 = 900.
        int s0 = 0 + 1;

        // Sum the segments after the first one up to the maneuver's segment
        while (s0 <= segIndex && s0 < legCount) {
            dist += trip.getLocation().getSegment(s0).getDistance();
            ++s0;
        }
        return dist;
    }

    /**
     * Returns whether the user is off the route. Always returns false.
     *
     * @return is the user off route
     */
	public boolean isOffRoute() {
		return false;
	}

    /**
     * Finds the second toll segment at or after the given index.
     * 
     * @param startIndex starting index
     * @return the segment index, or -1 if there is none
     */
    public int findNextAnnouncement(int startIndex) {
        int retv = -1;
        // Counts down toll segments and returns on the second one; tolls at 2, 5 and 7 from start
        // 0 give 5.
        int maxT = 2;
        for (int i = startIndex; i < trip.getLocation().getSegmentCount(); ++i) {
            if (trip.getLocation().isSegmentToll(i)){
            	maxT--;
            	if(maxT==0){
            		return i;
            	}
            }
        }

        return retv;
    }

    /**
     * Returns a distance in meters from the maneuver to the segment found
     * by findNextAnnouncement. Returns zero for index -1 or when no such
     * segment exists.
     *
     * @param maneuverIndex    the maneuver index
     * @return distance to the next stop
     */
    public double getDistanceToNextStop(int maneuverIndex) {
        double dist = 0.0;

        // -1 returns here, before findNextAnnouncement would scan from -1.
        if (maneuverIndex == -1) {
            return dist;
        }

        trip.getRequestInfo();
        int i = findNextAnnouncement(maneuverIndex);
        if (i != -1) {
            // Sums the segments after the maneuver up to and including the found one; maneuver 1
            // and found index 4 add segments 2, 3 and 4.
            for (int j = maneuverIndex + 1; j <= i; j += 1) {
                dist += trip.getLocation().getSegment(j).getDistance();
            }
        }

        return dist;
    }

    private ScoreSummary maneuverAt(int maneuverIndex)
            throws MapRuntimeException {
        ScoreSummary ms = ((Route) trip.getLocation())
                .computeSegmentInfo(maneuverIndex, true);
        // -1 and -3 pass through with a null second element, so callers that need it must check
        // again.
        if ((ms.getSecond() == null) && (maneuverIndex != -1) && (maneuverIndex != -3)) {
            throw new MapRuntimeException("invalid maneuver");
        }

        return ms;
    }

    // The values the guidance templates ask for by name, read through the getters above.

    /** "navpos": the state code of the maneuver. */
    public int getNavPosition(int i) throws MapRuntimeException {
        return getStateCode(i);
    }

    /** "tcode": the turn command. */
    public String getTurnCode(int i) throws MapRuntimeException {
        return getCommand2(i);
    }

    /** "scode": the command of the stacked next maneuver. */
    public String getStackCode(int i) throws MapRuntimeException {
        return getStackCommand(i);
    }

    /** "cardinal": the compass direction of the maneuver. */
    public String getCardinal(int i) throws MapRuntimeException {
        return getStreetName(i);
    }

    /** "oname": the road the maneuver starts on. */
    public String getOriginName(int i) throws MapRuntimeException {
        return getBaseDirection(i);
    }

    /** "dname": the road the maneuver turns onto. */
    public String getDestinationName(int i) throws MapRuntimeException {
        return getPrimaryText(i);
    }

    public String getDestinationNameBase(int i) throws MapRuntimeException {
        return getBasePrimaryText(i);
    }

    /** "aname": the sign text toward which the maneuver leads. */
    public String getArrivalName(int i) throws MapRuntimeException {
        return getSecondaryText(i);
    }

    public String getArrivalNameBase(int i) throws MapRuntimeException {
        return getBaseSecondaryText(i);
    }

    /** "dist": the maneuver's own distance. */
    public double getDistance(int i) throws MapRuntimeException {
        return getStepDistance(i);
    }

    /** "mdist": the distance to the maneuver. */
    public double getManeuverDistance(int i) throws MapRuntimeException {
        return getDistanceTo(i);
    }

    /** "aheaddist": the distance from the start up to the maneuver. */
    public double getAheadDistance(int i) throws MapRuntimeException {
        return getDistanceUpTo(i);
    }

    /** "stackdist": the distance to the next stop. */
    public double getStackDistance() {
        return getDistanceToNextStop(0);
    }

    /** "tripremaindist". */
    public double getTripRemainingDistance() throws MapRuntimeException {
        return getRemainingDistance();
    }

    public long getTripRemainingTime() throws MapRuntimeException {
        return getRemainingTime();
    }

    /** "triptime". */
    public long getTripTime() {
        return (long) getRouteDuration();
    }

    public int getStep(int i) throws MapRuntimeException {
        return getStartIndex(i);
    }

    public int getTotalSteps(int i) throws MapRuntimeException {
        return getEndIndex(i);
    }

    /** "unnamed": the road turned onto has no name. */
    public boolean isUnnamed(int i) throws MapRuntimeException {
        String name = getPrimaryText(i);
        return name == null || name.length() == 0;
    }

    /** Whether the maneuver leads toward a named sign. */
    public boolean isTowardName(int i) throws MapRuntimeException {
        String toward = getSecondaryText(i);
        return toward != null && toward.length() > 0;
    }

    /** "navigating". */
    public boolean isNavigating() throws MapRuntimeException {
        return isActive();
    }

    /** Whether a forced state is set. */
    public boolean isStrictMode() {
        return forced;
    }

    public boolean isShowSpeedCamera() {
        return false;
    }

    public boolean isFerryOnRoute() {
        return false;
    }

    public int getNextSignificant(int i) {
        return findNextAnnouncement(i);
    }

    public String getTrafficType() {
        return getTitle();
    }

    /** "start": the place the trip starts from. */
    public Business getStart() throws MapRuntimeException {
        return getTrip();
    }

    /** Route.getInstruction reads the images with this state forced. */
    public void setMode(int state) {
        setForcedState(state);
    }

    public void resetMode() {
        reset();
    }

    /** Adds a point of the trip; the last point added is where the trip ends. */
    public void addPoint(Business point) {
        setDestination(point);
    }
}

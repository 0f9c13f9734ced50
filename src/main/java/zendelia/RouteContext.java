/*
 * Holds the state of one route request: the CostTable, the route returned by getLocation, the
 * RequestInfo from getRequestInfo, incident and camera lists, an optional TimedCache filter, and
 * ready and cancelled flags. The constructor creates each helper with a back-reference to this
 * context. It then seeds a Navigator with the origin and then the destination.
 */
package zendelia;

public final class RouteContext implements LocationSource
{

    /**
     * The params supply only the two points; the helpers are built before the Navigator is seeded,
     * and the origin is added before the destination.
     */
    protected RouteContext(RouteRequestParams routecontext, CostTable searchoption)
    {
        request = searchoption;
        routeList = new Route(this);
        lanes = new RoutingHolder(this);
        guidance = new RouteListHelper(this);
        trafficInfo = new NullResponse(this);
        maneuver = new RequestInfo(this);
        referenceTracker = new ContextHolder(this);
        timeInfo = new ChangeFlags(this);
        pathBuilder = new Navigator(this);
        pathBuilder.addPoint(routecontext.getOrigin());
        pathBuilder.addPoint(routecontext.getDestination());
    }

    /**
     * Null until setRouteFilter is called.
     */
    public final TimedCache getRouteFilter()
    {
        return routeFilter;
    }

    public final void setRouteFilter(TimedCache filter)
    {
        routeFilter = filter;
    }

    public final ChangeFlags getTimeInfo()
    {
        return timeInfo;
    }

    public final Navigator getPathBuilder()
    {
        return pathBuilder;
    }

    /**
     * Replaces the object getRequestInfo returns; the one built in the constructor is dropped.
     */
    public final void setManeuver(RequestInfo nmaneuver)
    {
        maneuver = nmaneuver;
    }

    public final NullResponse getTrafficInfo()
    {
        return trafficInfo;
    }

    @Override
    public final RequestInfo getRequestInfo()
    {
        return maneuver;
    }

    public final boolean isReady()
    {
        return ready;
    }

    /**
     * Set independently of ready; isValid returns its negation.
     */
    public final void setCancelled(boolean flag)
    {
        cancelled = flag;
    }

    public final void markReady(boolean flag)
    {
        ready = true;
    }

    public final CostTable getRequest()
    {
        return request;
    }

    public final RouteListHelper getGuidance()
    {
        return guidance;
    }

    @Override
    public final RouteResult getLocation()
    {
        // Returns the Route built in the constructor, typed as RouteResult; RouteSegmentCalc casts
        // it back to Route.
        return routeList;
    }

    public final boolean isCancelled()
    {
        return cancelled;
    }

    /**
     * The traffic incidents along the route, and the speed cameras; empty until a reply gives
     * them.
     */
    public final java.util.Vector getIncidents()
    {
        return incidents;
    }
    public final void setIncidents(java.util.Vector incidents)
    {
        this.incidents = incidents;
    }
    /**
     * No setter exists, so this is always the list created with the context.
     */
    public final java.util.Vector getSpeedCameras()
    {
        return speedCameras;
    }
    /**
     * A route that was not cancelled.
     */
    public final boolean isValid()
    {
        return !cancelled;
    }
    private java.util.Vector incidents = new java.util.Vector();
    private java.util.Vector speedCameras = new java.util.Vector();
    private boolean ready;
    private boolean cancelled;
    private RequestInfo maneuver;
    private RoutingHolder lanes;
    private NullResponse trafficInfo;
    private RouteResult routeList;
    private RouteListHelper guidance;
    private ChangeFlags timeInfo;
    private CostTable request;
    private TimedCache routeFilter;
    private Navigator pathBuilder;
    private ContextHolder referenceTracker;
}

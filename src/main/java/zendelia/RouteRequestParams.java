/*
 * A mutable holder of the route request's inputs, plus the state that decides whether the next
 * request is a refresh. parametersChanged starts true, so a new instance is never a refresh. Once
 * a route id is set and setParametersChanged(false) is called, isRefresh turns true. Setting the
 * flag back to true makes the next request a full one again.
 */
package zendelia;

import com.alvatec.map.data.RouteOptions;

/**
 * What a route is asked with: origin, destination, options, the language, and for a refresh the
 * id of the route it replaces. The "nav" query is written from it (MessageDispatcher).
 */
public final class RouteRequestParams {

    private Business origin;
    private Business destination;
    private RouteOptions options;
    /**
     * Each instance owns its own registry, and the getter returns that same object, so callers add
     * to it directly.
     */
    private TypeRegistry requestTypes = new TypeRegistry();
    private byte[] routeId;
    private boolean parametersChanged = true;
    private int resyncCount;
    private Route route;

    public RouteRequestParams(Business origin, Business destination, RouteOptions options) {
        this.origin = origin;
        this.destination = destination;
        this.options = options;
    }

    public final Business getOrigin() {
        return origin;
    }

    public final Business getDestination() {
        return destination;
    }

    public final RouteOptions getRouteOptions() {
        return options;
    }

    public final TypeRegistry getRequestTypes() {
        return requestTypes;
    }

    /** A request for a route already had is a refresh of it. */
    public final boolean isRefresh() {
        // With a route id set and parametersChanged false, this gives true. The same id with
        // parametersChanged true gives false, and so does a null id.
        return routeId != null && !parametersChanged;
    }

    public final boolean hasParametersChanged() {
        return parametersChanged;
    }

    public final void setParametersChanged(boolean changed) {
        parametersChanged = changed;
    }

    public final byte[] getRouteID() {
        return routeId;
    }

    public final void setRouteID(byte[] routeId) {
        this.routeId = routeId;
    }

    public final void setRoute(Route route) {
        this.route = route;
    }

    public final Route getRoute() {
        return route;
    }

    /** Whether a new route is ready at once (it is, unless a refresh keeps the old one). */
    public final boolean shouldMarkReady() {
        // Returns true in every case.
        return true;
    }

    public final void setResyncCount(int count) {
        resyncCount = count;
    }
}

/*
 * Supplies a location as a RouteResult together with its request information.
 */
package zendelia;

public interface LocationSource {
    RouteResult getLocation();

    RequestInfo getRequestInfo();
}

/*
 * A SearchResultSet holding an ordered list of RouteWaypoint results plus two FuelSettings
 * returned as the start and end points. Other setters fill the inherited result and finished
 * fields. getItem and getResultAt read the same Vector.
 */
package zendelia;

import java.util.Vector;

public final class SearchResults4 extends SearchResultSet {
    private FuelSettings primaryResult;
    private FuelSettings secondaryResult;
    private Vector results = new Vector();

    public final void addResult(RouteWaypoint waypoint) {
        // Results keep insertion order, and duplicates are allowed.
        this.results.addElement(waypoint);
    }

    @Override
    public final RouteWaypoint getItem(int index) throws IndexOutOfBoundsException {
        // An index outside 0 to size minus 1 throws ArrayIndexOutOfBoundsException, a subtype of
        // the declared IndexOutOfBoundsException.
        return (RouteWaypoint)this.results.elementAt(index);
    }

    @Override
    public final RouteWaypoint getResultAt(int index) throws IndexOutOfBoundsException {
        return (RouteWaypoint)this.results.elementAt(index);
    }

    public final void setPrimaryResult(FuelSettings primaryResult) {
        this.primaryResult = primaryResult;
    }

    public final void setPayload(Object payload) {
        this.result = payload;
    }

    public final void setSecondaryResult(FuelSettings secondaryResult) {
        this.secondaryResult = secondaryResult;
    }

    @Override
    public final int getResultCount() {
        return this.results.size();
    }

    @Override
    public final FuelSettings getStartPoint() {
        return this.primaryResult;
    }

    @Override
    public final FuelSettings getEndPoint() {
        return this.secondaryResult;
    }

    public final void setComplete(boolean complete) {
        this.finished = complete;
    }
}

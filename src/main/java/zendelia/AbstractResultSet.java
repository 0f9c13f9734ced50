/*
 * Declares a result set that returns route waypoints by index and reports how many it holds.
 */
package zendelia;

public abstract class AbstractResultSet extends ResultBase {

    protected AbstractResultSet() {
    }

    public abstract RouteWaypoint getResultAt(int index) throws IndexOutOfBoundsException;

    public abstract int getResultCount();
}

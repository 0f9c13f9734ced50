/*
 * Abstract result set whose subclasses supply indexed RouteWaypoint items, their count, and start
 * and end FuelSettings.
 */
package zendelia;

public abstract class SearchResultSet extends AbstractResultSet {
    protected SearchResultSet(){
    }

    public abstract RouteWaypoint getItem(int index)
            throws IndexOutOfBoundsException;

    @Override
    public abstract int getResultCount();

    public abstract FuelSettings getStartPoint();

    public abstract FuelSettings getEndPoint();
}

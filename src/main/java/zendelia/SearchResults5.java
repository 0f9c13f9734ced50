/*
 * Abstract result set with indexed access and counts for POIs, events and categories; indexes are
 * declared to throw IndexOutOfBoundsException.
 */
package zendelia;

public abstract class SearchResults5 extends SearchResults6 {
	protected SearchResults5() {
	}

	public abstract RouteView getPoiAt(int paramInt)
			throws IndexOutOfBoundsException;

	public abstract PoiMetadata getEventAt(int paramInt)
			throws IndexOutOfBoundsException;

	public abstract QueryResult getCategoryAt(int paramInt)
			throws IndexOutOfBoundsException;

	public abstract int getCategoryCount();

	public abstract int getEventCount();

	public abstract int getPOICount();
}

/*
 * Search options whose filter calls all go to the FilterList writer given at construction.
 */
package zendelia;

/**
 * For searching id based entities with filtered results.
 */
public abstract class FilterSearchOptions extends SearchOptions {

	FilterSearchOptions(GeoCoordinate position, FilterList filter) {
		super(position);

		writer = filter;
	}

	/**
	 * Each of these methods casts getWriter() to IdFilter, so a writer of any other FilterList
	 * type fails with ClassCastException.
	 */
	public final void applyFilter(FilterList filter) {
		((IdFilter) super.getWriter()).applyFrom(filter);
	}

	public final void setEndTime(long t) {
		((IdFilter) super.getWriter()).setEndTime(t);
	}

	public final void setStartTime(long t) {
		((IdFilter) super.getWriter()).setStartTime(t);
	}
}

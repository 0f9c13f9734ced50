/*
 * Builds a FilterList keyed by one id, whose key name each subclass supplies through getIdKey,
 * plus optional start and end times stored as decimal strings.
 */
package zendelia;

/**
 * Filter for search results based on ID.
 */
public abstract class IdFilter extends FilterList {

	protected abstract String getIdKey();

	private void putIdFilter(String id) {
		KeyValueAttribute filter = new KeyValueAttribute(getIdKey(), id);
		putFilter(filter);
	}

	/**
	 * Takes one id from the given filter, checked in this order: its value under this class's key;
	 * then, if it is another IdFilter, its value under that filter's own key; then the first
	 * present of venue-id, movie-id, theater-id and event-content-id. If none is found, nothing is
	 * added.
	 */
	public final void applyFrom(FilterList filter) {
		// check if filter exists
		String id = filter.getValue(getIdKey());
		if (id != null) {
			// we can set the filter.
			putIdFilter(id);
		} else {
			// do we need to overwrite the filter?
			boolean done = false;
			if (filter instanceof IdFilter) {
				IdFilter otherFilter = (IdFilter) filter;
				String otherKey = otherFilter.getIdKey();
				String otherID = otherFilter.getValue(otherKey);
				if (otherID != null) {
					putIdFilter(otherID);
					done = true;
				}
			}
			if (!done) {
				String filterID = filter.getValue("venue-id");
				if (filterID != null) {
					putIdFilter(filterID);
				} else if ((filterID = filter.getValue("movie-id")) != null) {
					putIdFilter(filterID);
				} else if ((filterID = filter.getValue("theater-id")) != null) {
					putIdFilter(filterID);
				} else if ((filterID = filter.getValue("event-content-id")) != null) {
					putIdFilter(filterID);
				}
			}
		}
	}

	/**
	 * For example, t = 1500 is stored under end-time as the string "1500".
	 */
	public void setEndTime(long t) {
		KeyValueAttribute filter = new KeyValueAttribute("end-time", String
				.valueOf(t));
		putFilter(filter);
	}

	public void setStartTime(long t) {
		KeyValueAttribute filter = new KeyValueAttribute("start-time", String
				.valueOf(t));
		putFilter(filter);
	}

	public IdFilter() {
		name = "all";
	}
}

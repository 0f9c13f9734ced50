/*
 * Holds one search result. The total count, query time and UTC offset are fixed at construction,
 * while the header, filter list and POI entries are set or added afterwards.
 */
package zendelia;

import java.util.Vector;

/**
 * QueryResult - query result holding the header, entries, filters and timing.
 */

final public class QueryResult {
    /**
     * Null until setFilters is called. getFilter returns null while it is unset, but getFilterAt
     * and getFilterCount require setFilters first.
     */
    private FilterList filters = null;
    private CodeNamePair header = null;

    // entries vector
    private Vector entries = new Vector(1);

    /**
     * The total passed in, kept separately from the number of entries actually added.
     */
    private int count;

    private long time;
    private long utcOffset;

    public QueryResult(int totalFound, long queryTime, long utcOffsetSeconds) {
        count = totalFound;
        time = queryTime;
        utcOffset = utcOffsetSeconds;
    }

    final public KeyValueAttribute getFilterAt(int index) throws IndexOutOfBoundsException {
        return filters.getFilter(index);
    }

    final public void addEntry(PoiMetadata entry) {
        entries.addElement(entry);
    }

    final public void setHeader(CodeNamePair header) {
        this.header = header;
    }

    final public void setFilters(FilterList filters) {
        this.filters = filters;
    }

    final public CodeNamePair getHeader() {
        return header;
    }

    final public int getCount() {
        return count;
    }

    final public String getFilter(String name) {
        return filters != null ? filters.getValue(name) : null;
    }

    final public int getFilterCount() {
        return filters.getFilterCount();
    }

    final public long getTime() {
        return time;
    }

    final public long getUtcOffset() {
        return utcOffset;
    }
}

/*
 * A 10-wide result window for a PlaceQuery: 0 to 10 by default, or placed beside the request range
 * of earlier results.
 */
package zendelia;

public final class ReferenceRange {
    private ResultSlice range = new ResultSlice(0, 10);
    private PlaceQuery owner;

    public ReferenceRange(PlaceQuery owner) {
        this.owner = owner;
    }

    /**
     * direction 1 pages forward from the previous end, so end 20 gives 20 to 30; any other
     * direction pages back from the previous start, so start 20 gives 10 to 20.
     */
    public ReferenceRange(PlaceQuery owner, SearchResults2 results, byte direction) {
        this.owner = owner;
        if(direction == 1) {
            this.range = new ResultSlice(results.getSearchRequest().getEnd(), results.getSearchRequest().getEnd() + 10);
        } else {
            this.range = new ResultSlice(results.getSearchRequest().getStart() - 10, results.getSearchRequest().getStart());
        }

    }

    public final PlaceQuery getOwner() {
        return this.owner;
    }

    public final ResultSlice getRange() {
        return this.range;
    }
}

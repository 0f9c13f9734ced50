package zendelia;

/**
 * Holds a search result, which may or may not have more results available, as indicated by
 * {@link #hasMoreResults()}.
 */
public abstract class SearchResults6 {
    protected Object result;
    /**
     * False until a subclass sets it, so a new result reports that more results are available.
     */
    protected boolean finished;

    protected SearchResults6() {
        // NOP
    }

    /**
     * Returns true if there are more results available beyond this result set.
     */
    public final boolean hasMoreResults() {
        return !finished;
    }

    public final Object getResult() {
        return result;
    }
}

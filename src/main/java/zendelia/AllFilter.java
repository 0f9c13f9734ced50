package zendelia;

/**
 * Filter list named {@code all}.
 */
public final class AllFilter extends FilterList {
    /**
     * Constructor.
     */
    public AllFilter() {
        // The name is fixed, so every instance is the filter list all.
        name = "all";
    }
}

/*
 * Returns "theater-id" as this filter's id key.
 */
package zendelia;

/**
 * The filter of a search by identifiers, such as the theaters of a movie search.
 */
public final class SearchFilter extends IdFilter {

    protected final String getIdKey() {
        return "theater-id";
    }
}

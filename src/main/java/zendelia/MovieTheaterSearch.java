/*
 * Analytics request that searches around the given coordinate with a default SearchFilter under
 * the scheme "movie-theater".
 */
package zendelia;

public final class MovieTheaterSearch extends AnalyticsRequest {
    public MovieTheaterSearch(GeoCoordinate searchCenter) {
        super(searchCenter, new SearchFilter());
        scheme = "movie-theater";
    }
}

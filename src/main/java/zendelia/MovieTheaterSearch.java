package zendelia;

public final class MovieTheaterSearch extends SearchRequest {
    public MovieTheaterSearch(GeoCoordinate searchCenter) {
        super(searchCenter, new SearchFilter());
        searchFrom = "movie-theater";
    }
}

/*
 * Search options for a location, with the scheme set to "weather" and a ForecastParams writer.
 */
package zendelia;

public final class WeatherProvider extends SearchOptions {
    public WeatherProvider(GeoCoordinate location) {
        super(location);
        this.scheme = "weather";
        this.writer = new ForecastParams();
    }
}

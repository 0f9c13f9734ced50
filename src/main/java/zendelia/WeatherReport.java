package zendelia;

import java.util.Vector;

/**
 * <p>
 * Utility class that holds the current weather and weather forecasts.
 * </p>
 */
public final class WeatherReport extends Business {

    private RouteSummary currentWeather;
    /**
     * Forecasts keep insertion order; the vector starts with capacity one.
     */
    private Vector forecasts;

    /**
     * The constructor. Sets up local variables.
     */
    public WeatherReport() {
        super();

        forecasts = new Vector(1);
    }

    /**
     * Gets the info describing the current weather.
     * 
     * @return the current weather information
     */
    public final RouteSummary getCurrentWeather() {
        // Returns null until setCurrentWeather is called.
        return currentWeather;
    }

    /**
     * Adds a weather forecast to the report.
     * 
     * @param val the forecast to add
     */
    public final void addForecast(WeatherForecast val) {
        // Null is stored unchanged and counted in getWeatherForecastCount.
        forecasts.addElement(val);
    }

    /**
     * Sets the info describing the current weather.
     * 
     * @param val the info describing the weather
     */
    public final void setCurrentWeather(RouteSummary val) {
        currentWeather = val;
    }

    /**
     * Returns how many weather forecasts are included in the current weather
     * report.
     * 
     * @return the number of weather forecasts
     */
    public final int getWeatherForecastCount() {
        return forecasts.size();
    }

    /**
     * Gets the weather forecast at <code>index</code>.
     * 
     * @param index the index of the weather forecast to get
     * @throws IndexOutOfBoundsException if index &lt; 0 || index &gt;=
     *             {@link #getWeatherForecastCount()}
     * @return the requested forecast as a <code>WeatherForecast</code> object
     */
    public final WeatherForecast getForecast(int index)
            throws IndexOutOfBoundsException {
        // Out-of-range indexes throw ArrayIndexOutOfBoundsException from Vector, a subclass of the
        // declared exception.
        return (WeatherForecast) forecasts.elementAt(index);
    }
}

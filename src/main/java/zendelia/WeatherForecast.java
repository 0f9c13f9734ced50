/*
 * A plain holder of one day's values in public mutable fields, with no logic. The sunrise, sunset,
 * moonrise and moonset times are kept as strings, the rest as numbers.
 */
package zendelia;

/**
 * One day's weather forecast, as a weather search reply gives it.
 */
public final class WeatherForecast {

    public long date;
    public float highTemperature;
    public float lowTemperature;
    public long humidity;
    public float windSpeed;
    public long windDirection;
    public long precipitationProbability;
    public String condition;
    public long conditionCode;
    public long uvIndex;
    public String uvDescription;
    public String sunrise;
    public String sunset;
    public String moonrise;
    public String moonset;
    public long moonPhase;
    public long updateTime;
}

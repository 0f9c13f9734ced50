/*
 * Presents a weather search result, a TrackLayer whose owner is a WeatherReport, as a public place
 * with weather; every getter goes through report() and reads the report afresh.
 */
package com.alvatec.map.data;

import zendelia.TrackLayer;
import zendelia.WeatherReport;

/**
 * The weather a search found at a place: the place, its current temperature and conditions, and
 * its forecasts.
 */
public class WeatherPOI {

    private TrackLayer result;

    public WeatherPOI(TrackLayer result) {
        this.result = result;
    }

    /**
     * Looked up on every call rather than cached, so the getters follow the TrackLayer's current
     * owner.
     */
    private WeatherReport report() {
        return result.getOwner();
    }

    public String getName() {
        return report().getName();
    }

    public Coordinates getCoordinates() {
        // Builds a new Coordinates on each call from the latitude and longitude of the report's
        // place info.
        return new Coordinates(report().getPlaceInfo().getLatitude(), report().getPlaceInfo().getLongitude());
    }

    /** The current temperature, or NaN when there are no current conditions. */
    public double getTemperature() {
        return report().getCurrentWeather() == null ? Double.NaN : report().getCurrentWeather().latitude;
    }

    /** The current conditions in words, or null. */
    public String getCondition() {
        return report().getCurrentWeather() == null ? null : report().getCurrentWeather().label;
    }

    public int getForecastCount() {
        return report().getWeatherForecastCount();
    }
}

/*
 * Holds one WeatherPOI and tells whether the search has more results to fetch.
 */
package com.alvatec.map.search.weather;

import com.alvatec.map.data.WeatherPOI;

/**
 * The weather a search found: the place with its current weather and forecasts.
 */
public interface WeatherSearchInformation {

    WeatherPOI getWeatherPOI();

    boolean hasMoreResults();
}

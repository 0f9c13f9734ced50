/*
 * Callback that is handed the weather search result, along with the WeatherSearchRequest that
 * produced it.
 */
package com.alvatec.map.search.weather;

import com.alvatec.common.NBIListener;

/**
 * Receives the weather a weather search found, on the main thread.
 */
public interface WeatherSearchListener extends NBIListener {

    void onWeatherSearch(WeatherSearchInformation information, WeatherSearchRequest request);
}

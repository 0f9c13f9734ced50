package com.alvatec.map.search.weather;

// SKELETON
public interface WeatherSearchInformation {
}

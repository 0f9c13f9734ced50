package com.alvatec.map.geocode;

// SKELETON
public class ReverseGeocodeInformation {
}

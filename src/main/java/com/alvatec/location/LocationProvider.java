package com.alvatec.location;

// SKELETON
public class LocationProvider {
}

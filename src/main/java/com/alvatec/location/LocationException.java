package com.alvatec.location;

// SKELETON
public class LocationException extends RuntimeException {
}

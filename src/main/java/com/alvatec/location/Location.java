package com.alvatec.location;

// SKELETON
public class Location {
}

package com.alvatec.map.route;

// SKELETON
public interface RouteInformation {
}

package com.alvatec.map.route;

// SKELETON
public class RouteRequest {
}

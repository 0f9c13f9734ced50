/*
 * Callback that is handed a found route, along with the RouteRequest that asked for it.
 */
package com.alvatec.map.route;

import com.alvatec.common.NBIListener;

/**
 * Receives the route a RouteRequest found, on the main thread.
 */
public interface RouteListener extends NBIListener {

    void onRoute(RouteInformation route, RouteRequest request);
}

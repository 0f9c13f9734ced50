/*
 * Plans a route between two places through the engine. The constructor turns the places' internal
 * objects and the options into RouteRequestParams once, and builds the engine chain around a
 * RouteListenerAdapter that holds this request and the listener. startRequest hands those params
 * to the engine, and cancelling and progress queries go to the same engine.
 */
package com.alvatec.map.route;

import com.alvatec.common.NBIContext;
import com.alvatec.common.NBIRequest;
import com.alvatec.map.data.Place;
import com.alvatec.map.data.RouteOptions;

import zendelia.RouteCallbackHandler;
import zendelia.RouteListenerAdapter;
import zendelia.RouteRequest2;
import zendelia.RouteRequestParams;
import zendelia.TrackingRequest;

/**
 * Asks the server for a route from one place to another ("nav" query). The listener gets the
 * route, with its maneuvers, on the main thread.
 */
public class RouteRequest implements NBIRequest {

    private NBIContext context;
    private RouteRequestParams params;
    private RouteRequest2 engine;

    public RouteRequest(NBIContext context, Place origin, Place destination, RouteOptions options, RouteListener listener) {
        this.context = context;
        // A null origin or destination throws NullPointerException here, since getInternalObject
        // is called on both.
        this.params = new RouteRequestParams(origin.getInternalObject(), destination.getInternalObject(), options);
        this.engine = new RouteRequest2(new TrackingRequest(new RouteCallbackHandler(new RouteListenerAdapter(this, listener))));
    }

    public NBIContext getNBIContext() {
        return context;
    }

    public void startRequest() {
        engine.onResponse(params);
    }

    public void cancelRequest() {
        engine.cancelRequest();
    }

    public boolean isRequestInProgress() {
        return engine.isRequestInProgress();
    }
}

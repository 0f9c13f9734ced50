/*
 * Looks up the place at a point through the engine. The constructor builds one chain: a Callback
 * holding this request and the listener, inside ReverseGeocodeHandler, PoiQuery and
 * GeocodeRequest2 on ContextWrapper's context. startRequest sends the stored point, cancel and
 * progress queries go to the same engine, and the answer returns through Callback.onResult.
 */
package com.alvatec.map.geocode;

import com.alvatec.common.NBIContext;
import com.alvatec.common.NBIRequest;
import com.alvatec.map.data.MapLocation;

import zendelia.AbstractResponseHandler;
import zendelia.ContextWrapper;
import zendelia.GeoPoint4;
import zendelia.GeocodeRequest2;
import zendelia.PoiQuery;
import zendelia.RequestAdapter;
import zendelia.RequestBuffer;
import zendelia.ReverseGeocodeHandler;
import zendelia.RouteCallback;

/**
 * Asks the server for the place at a point; the listener gets it on the main thread.
 */
public class ReverseGeocodeRequest implements NBIRequest {

    private double latitude;
    private double longitude;
    private GeocodeRequest2 engine;

    public ReverseGeocodeRequest(NBIContext context, double latitude, double longitude, boolean unused,
            ReverseGeocodeListener listener) {
        this.latitude = latitude;
        this.longitude = longitude;
        engine = new GeocodeRequest2(new PoiQuery(new ReverseGeocodeHandler(new Callback(this, listener))),
                ContextWrapper.getNBContext());
    }

    public void startRequest() {
        // A new GeoPoint4 is made from the stored coordinates on each start, so every start asks
        // for the same point.
        engine.handle(new GeoPoint4(latitude, longitude));
    }

    public void cancelRequest() {
        engine.cancelRequest();
    }

    public boolean isRequestInProgress() {
        return engine.isRequestInProgress();
    }

    /** Passes the engine's callbacks on to the public listener. */
    private static final class Callback extends RequestAdapter implements RouteCallback {

        Callback(ReverseGeocodeRequest request, ReverseGeocodeListener listener) {
            super(request, listener);
        }

        /**
         * Turns the engine's location into a MapLocation inside a ReverseGeocodeInformation; both
         * casts hold because the outer constructor passes this request and a
         * ReverseGeocodeListener.
         */
        public void onResult(RequestBuffer result, AbstractResponseHandler handler) {
            ((ReverseGeocodeListener) mListener).onReverseGeocode(
                    new ReverseGeocodeInformation(new MapLocation(result.getLocation())), (ReverseGeocodeRequest) mRequest);
        }
    }
}

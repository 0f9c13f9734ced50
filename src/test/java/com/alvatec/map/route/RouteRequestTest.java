/*
 * Checks that a route request the SDK refuses reaches the listener as an error and never as a
 * route. setUp starts the SDK host and a map activity, which also initialises LBSManager, so the
 * request can take the SDK context. The listener writes each callback into events in arrival order
 * and keeps the error, and the test waits on those events through SdkHost.await.
 */
package com.alvatec.map.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alvatec.common.NBIException;
import com.alvatec.common.NBIRequest;
import com.alvatec.location.Location;
import com.alvatec.map.android.SdkHost;
import com.alvatec.map.data.Place;
import com.alvatec.map.data.RouteOptions;
import com.valtevo.trax.client.android.LBSManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RouteRequestTest {

    private final SdkHost host = new SdkHost();
    private ActivityController<SdkHost.TestMapActivity> activity;
    /**
     * Callback names in arrival order; progress is not recorded, so a start shows up as the first
     * entry.
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * The exception from the latest onRequestError, read only after the error event has been seen.
     */
    private NBIException error;

    private final RouteListener listener = new RouteListener() {
        public void onRoute(RouteInformation information, RouteRequest request) {
            events.add("route");
        }

        public void onRequestStart(NBIRequest request) {
            events.add("start");
        }

        public void onRequestProgress(int percent, NBIRequest request) {
        }

        public void onRequestComplete(NBIRequest request) {
            events.add("complete");
        }

        public void onRequestError(NBIException exception, NBIRequest request) {
            error = exception;
            events.add("error");
        }

        public void onRequestCancelled(NBIRequest request) {
            events.add("cancelled");
        }

        public void onRequestTimeOut(NBIRequest request) {
            events.add("timeout");
        }
    };

    @Before
    public void setUp() throws Exception {
        host.start();
        activity = Robolectric.buildActivity(SdkHost.TestMapActivity.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        // Unlike the map test, the activity is always destroyed here, since no test in this class
        // destroys it itself.
        activity.pause().stop().destroy();
        host.stop();
    }

    private static Place place(double lat, double lon) {
        // Only latitude and longitude are set on the location; every request starts from 40.0,
        // -75.0.
        Location location = new Location();
        location.setLatitude(lat);
        location.setLongitude(lon);
        return new Place(location);
    }

    private RouteRequest request(double lat, double lon) {
        return new RouteRequest(LBSManager.getNBIContext(), place(40.0, -75.0), place(lat, lon),
                new RouteOptions(0, 0, 0), listener);
    }

    /** the SDK's licence check refuses the route: the listener gets the refusal and no route. */
    @Test
    public void routeIsRefusedByTheLicenceCheck() throws Exception {
        // The request reports back through the main thread, so its events only appear while await
        // runs the looper.
        request(40.03, -74.974).startRequest();
        SdkHost.await("the refusal", () -> events.contains("error"));
        assertEquals("start", events.get(0));
        assertFalse(events.contains("route"));
        // Code 66 and the message are checked as the SDK reports them; by this point no route
        // event has arrived.
        assertEquals(66, error.getErrorCode());
        assertEquals("feature 1024 is not licensed", error.getMessage());
    }
}

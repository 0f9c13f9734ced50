package com.alvatec.map.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.alvatec.common.NBIException;
import com.alvatec.common.NBIRequest;
import com.alvatec.location.Location;
import com.alvatec.map.android.MapUtils;
import com.alvatec.map.android.MapView;
import com.alvatec.map.android.SdkHost;
import com.alvatec.map.data.Coordinates;
import com.alvatec.map.data.Maneuver;
import com.alvatec.map.data.ManeuverList;
import com.alvatec.map.data.Place;
import com.alvatec.map.data.Point;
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
    private final List<String> events = new ArrayList<String>();
    private RouteInformation route;

    private final RouteListener listener = new RouteListener() {
        public void onRoute(RouteInformation information, RouteRequest request) {
            route = information;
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
        activity.pause().stop().destroy();
        host.stop();
    }

    private static Place place(double lat, double lon) {
        Location location = new Location();
        location.setLatitude(lat);
        location.setLongitude(lon);
        return new Place(location);
    }

    private RouteRequest request(double lat, double lon) {
        return new RouteRequest(LBSManager.getNBIContext(), place(40.0, -75.0), place(lat, lon),
                new RouteOptions(0, 0, 0), listener);
    }

    /** SDK-7, SDK-8, SDK-9: a route comes back with one described maneuver per road, and the map draws it. */
    @Test
    public void routeIsFoundDescribedAndDrawn() throws Exception {
        request(40.03, -74.974).startRequest();
        SdkHost.await("route", () -> events.contains("complete"));
        assertEquals("start", events.get(0));
        assertTrue(events.contains("route"));
        ManeuverList list = route.getManeuverList();
        // up Oak Street (30 km/h) to the Parkway (70 km/h) is quicker than 1st Avenue (50) and Pine Street (30)
        assertEquals(3, list.getNumberOfManeuvers());
        assertEquals("Head N on Oak Street", list.getManeuver(0).getDescription(false));
        Maneuver turn = list.getManeuver(1);
        assertEquals("Turn right onto Parkway", turn.getDescription(false));
        assertEquals("tr", turn.getRoutingIcon());
        assertEquals(40.03, turn.getPoint().getLatitude(), 1e-4);
        assertEquals(-75.0, turn.getPoint().getLongitude(), 1e-4);
        assertEquals(3336, turn.getDistance(), 10);
        assertEquals("Arrive at your destination", list.getManeuver(2).getDescription(false));
        assertEquals(route.getDistance(), turn.getDistance() + list.getManeuver(2).getDistance(), 1);
        Bitmap icon = MapUtils.getRoutingIconImage(LBSManager.getNBIContext(), turn.getRoutingIcon());
        assertNotNull(icon);

        MapView map = activity.get().map;
        map.showRouteLayer(list, null, "0000FF", "0000FF", true, true);
        Point onRoute = map.convertCoordindatesToMapXY(new Coordinates(40.02, -75.0));
        SdkHost.await("route tiles", () -> {
            Bitmap shot = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
            map.draw(new Canvas(shot));
            return shot.getPixel(onRoute.getX(), onRoute.getY()) == Color.BLUE;
        });
    }

    /** SDK-7: a destination off the map comes back as a route holding the server's route error. */
    @Test
    public void destinationOffTheMapIsARouteError() throws Exception {
        request(41.0, -74.0).startRequest();
        SdkHost.await("route", () -> events.contains("complete"));
        assertEquals(3002, route.getRouteError());
        assertEquals(0, route.getManeuverList().getNumberOfManeuvers());
    }
}

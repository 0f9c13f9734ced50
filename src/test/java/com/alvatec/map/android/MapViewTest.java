/*
 * Drives a map view in a Robolectric activity against local tile, incident and map servers, and
 * checks what it draws and how it reacts. Each test starts the host, builds a TestMapActivity
 * through its full lifecycle and takes its map. Teardown destroys the activity if the test has not
 * done so, then stops the host. Rendering is checked by drawing the view into a fresh bitmap and
 * polling one pixel through SdkHost.await, which runs the main looper so that tile replies posted
 * there can land. Touches go straight to dispatchTouchEvent with chosen event times.
 */
package com.alvatec.map.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.FileOutputStream;

import com.alvatec.map.data.Coordinates;
import com.alvatec.map.data.MapLocation;
import com.alvatec.map.data.Place;
import com.alvatec.map.data.Point;

import zendelia.PinLayer;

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
public class MapViewTest {

    /**
     * Ground colours the tests expect at pixel (5, 5) once the road or satellite tiles are drawn;
     * a pixel matching neither means the tiles are not in yet.
     */
    private static final int ROAD_GROUND = Color.rgb(242, 239, 233);
    private static final int SATELLITE_GROUND = Color.rgb(80, 110, 60);

    /**
     * JUnit makes a new test instance for each test, so every test has its own host and activity.
     */
    private final SdkHost host = new SdkHost();
    private ActivityController<SdkHost.TestMapActivity> activity;
    private MapView map;

    @Before
    public void setUp() throws Exception {
        host.start();
        activity = Robolectric.buildActivity(SdkHost.TestMapActivity.class).setup();
        map = activity.get().map;
    }

    @After
    public void tearDown() throws Exception {
        // The lifecycle test destroys the activity itself, so the activity is only driven down
        // here while it is still alive.
        if (!activity.get().isDestroyed()) {
            activity.pause().stop().destroy();
        }
        host.stop();
    }

    /**
     * Each call renders the whole view into a new ARGB_8888 bitmap the size of the view, so a
     * polled condition always sees the latest drawn state; x and y must lie inside the view.
     */
    private int pixel(int x, int y) {
        Bitmap shot = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(shot));
        return shot.getPixel(x, y);
    }

    private void touch(int action, float x, float y) {
        touch(action, x, y, 0);
    }

    /**
     * Down time is the current uptime and the event time is later milliseconds after it, which
     * lets a test space taps apart without sleeping; each event gets its own down time.
     */
    private void touch(int action, float x, float y, long later) {
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + later, action, x, y, 0));
    }

    /** the map activity shows road tiles around its centre, and its lifecycle reaches the map. */
    @Test
    public void mapActivityShowsRoadTilesAndPassesItsLifecycleOn() throws Exception {
        SdkHost.await("road tiles", () -> pixel(5, 5) == ROAD_GROUND);
        // The activity's configuration sets no zoom, so 12 is the level the map starts with.
        assertEquals(12, map.getZoomLevel());
        activity.pause();
        // Once the activity is paused, no tile request may still be in flight.
        assertFalse(map.getMapController().getTileFetcher().isRequestInProgress());
        activity.resume();
        activity.pause().stop().destroy();
        // Destroying the activity reaches the map controller, which then holds no tile source.
        assertNull(map.getMapController().getTileSource());
    }

    /** geo and screen positions convert both ways; zoom buttons, a drag and a box move the map. */
    @Test
    public void mapMovesAndConvertsPositions() throws Exception {
        int cx = map.getWidth() / 2, cy = map.getHeight() / 2;
        Point center = map.convertCoordindatesToMapXY(new Coordinates(40.015, -74.98));
        assertEquals(cx, center.getX(), 1);
        assertEquals(cy, center.getY(), 1);
        // 0.0128 degrees east is 0.0128 / 360 of a world 256 * 2^12 pixels wide
        Point east = map.convertCoordindatesToMapXY(new Coordinates(40.015, -74.9672));
        // Worked through, the world is 256 * 4096 = 1048576 pixels wide, so 0.0128 / 360 of it is
        // about 37.28 pixels, inside the 1.5 pixel tolerance.
        assertEquals(cx + 37.3, east.getX(), 1.5);
        Coordinates back = map.convertMapXYToCoordinates(new Point(cx + 100, cy + 100));
        // At zoom 12, 100 pixels is 100 * 360 / 1048576, about 0.0343 degrees, so the point right
        // of centre reads about -74.9457; screen y grows downward, so a point below centre has a
        // smaller latitude.
        assertEquals(-74.98 + 100 * 360.0 / (256 << 12), back.getLongitude(), 1e-4);
        assertTrue(back.getLatitude() < 40.015);

        // Child 0 is the zoom-in button and child 1 the zoom-out button, both present because the
        // configuration turns zoom buttons on; 12 goes to 13, then two clicks bring it to 11.
        map.getChildAt(0).performClick();
        assertEquals(13, map.getZoomLevel());
        map.getChildAt(1).performClick();
        map.getChildAt(1).performClick();
        assertEquals(11, map.getZoomLevel());

        // Dragging the content 100 pixels left brings land from the east into the centre. At zoom
        // 11 the world is 524288 pixels wide, so the centre moves 100 * 360 / 524288, about 0.0687
        // degrees, to about -74.9113.
        touch(MotionEvent.ACTION_DOWN, cx, cy);
        touch(MotionEvent.ACTION_MOVE, cx - 50, cy);
        touch(MotionEvent.ACTION_MOVE, cx - 100, cy);
        touch(MotionEvent.ACTION_UP, cx - 100, cy);
        Coordinates dragged = map.convertMapXYToCoordinates(new Point(cx, cy));
        assertEquals(-74.98 + 100 * 360.0 / (256 << 11), dragged.getLongitude(), 1e-3);

        int zoom = map.getZoomLevel();
        // Two taps at the same point; the second is pressed 100 ms after the first is lifted, and
        // all four events fall within 200 ms of event time.
        touch(MotionEvent.ACTION_DOWN, cx, cy, 0);
        touch(MotionEvent.ACTION_UP, cx, cy, 50);
        touch(MotionEvent.ACTION_DOWN, cx, cy, 150);
        touch(MotionEvent.ACTION_UP, cx, cy, 200);
        assertEquals("a double tap zooms in", zoom + 1, map.getZoomLevel());

        // The last argument is false, as in setCenterAndZoomLevel below; both corners of the box
        // must land inside the view.
        map.zoomToBoundingBox(new Coordinates(40.03, -75.0), new Coordinates(40.0, -74.961), false);
        Point nw = map.convertCoordindatesToMapXY(new Coordinates(40.03, -75.0));
        Point se = map.convertCoordindatesToMapXY(new Coordinates(40.0, -74.961));
        assertTrue(nw.getX() >= 0 && nw.getY() >= 0 && se.getX() <= map.getWidth() && se.getY() <= map.getHeight());
        // Each zoom level doubles on-screen distances, so the fitted box must span more than a
        // quarter of the view's width.
        assertTrue("one more zoom level would not fit", se.getX() - nw.getX() > map.getWidth() / 4);

        // Starting from MAX_ZOOM, the zoom-in click must leave the level unchanged.
        map.setCenterAndZoomLevel(new Coordinates(40.015, -74.98), MapView.MAX_ZOOM, false);
        map.getChildAt(0).performClick();
        assertEquals("no zoom past the last level", MapView.MAX_ZOOM, map.getZoomLevel());

        final boolean[] painted = new boolean[1];
        // A one-element array lets the lambda record the call; the await below forces draws
        // through pixel(), and those draws must reach the paint listener.
        map.setOnMapPaintListener((view, canvas) -> painted[0] = true);
        SdkHost.await("road tiles", () -> pixel(5, 5) == ROAD_GROUND);
        assertTrue(painted[0]);
    }

    /** satellite and hybrid maps come from their own tiles; road brings the road tiles back. */
    @Test
    public void mapTypeSwitchesTiles() throws Exception {
        SdkHost.await("road tiles", () -> pixel(5, 5) == ROAD_GROUND);
        // Types 2, 4 and 1 are told apart here only by what they draw: 2 gives the satellite
        // ground, 4 gives yellow roads over satellite ground, and 1 brings back the road ground.
        map.setMapViewType(2);
        SdkHost.await("satellite tiles", () -> pixel(5, 5) == SATELLITE_GROUND);
        map.setMapViewType(4);
        // The road point is computed once; the map does not move while the hybrid tiles load, so
        // its screen position stays valid inside the lambda.
        Point road = map.convertCoordindatesToMapXY(new Coordinates(40.01, -74.98));
        SdkHost.await("hybrid tiles", () -> pixel(road.getX(), road.getY()) == Color.YELLOW
                && pixel(5, 5) == SATELLITE_GROUND);
        map.setMapViewType(1);
        SdkHost.await("road tiles", () -> pixel(5, 5) == ROAD_GROUND);
    }

    /** a destination pin shows red at its place, and the map URL names it. */
    @Test
    public void pinShowsAndMapUrlNamesIt() throws Exception {
        MapLocation location = new MapLocation();
        location.setType(4);
        location.setLatitude(40.02);
        location.setLongitude(-74.974);
        Place place = new Place();
        place.setName("Town Hall");
        place.setLocation(location);
        map.addPin(new Pin(4, place), true, true);
        // The sampled pixel lies 20 pixels above the pin's tip at the place's screen point, and it
        // must be strongly red: red over 150 and green under 80.
        Point tip = map.convertCoordindatesToMapXY(new Coordinates(40.02, -74.974));
        SdkHost.await("pin", () -> Color.red(pixel(tip.getX(), tip.getY() - 20)) > 150
                && Color.green(pixel(tip.getX(), tip.getY() - 20)) < 80);
        // With a pin, the URL carries the view centre, the zoom and a q part holding the pin's
        // position and name, with the space encoded as %20; after removeAllPins the q part is
        // gone.
        assertEquals("geo:40.02,-74.974?z=12&q=40.02,-74.974(Town%20Hall)", map.mapToURL());
        Bitmap shot = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(shot));
        // The rendered view is kept as target/sdk-map.png, and the test reads nothing back from
        // it; the target folder must already exist for the stream to open.
        try (FileOutputStream png = new FileOutputStream("target/sdk-map.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        map.removeAllPins();
        assertEquals("geo:40.02,-74.974?z=12", map.mapToURL());
    }

    /** the traffic incident layer, once shown, asks for the incidents in view and pins each. */
    @Test
    public void incidentLayerPinsTrafficIncidents() throws Exception {
        // The layer is fetched before it is shown; its size grows as incident replies arrive on
        // the main thread.
        final PinLayer incidents = map.getMapController().getIncidentLayer();
        map.showTrafficIncidentsLayer(true);
        SdkHost.await("incident pins", () -> incidents.size() == 2);
        // The two pins may come in either order, so the pin is picked by its exact latitude of
        // 40.01, taking index 1 when index 0 does not match.
        Pin laneClosed = incidents.getPin(incidents.getPin(0).getPlace().getLocation().getLatitude() == 40.01 ? 0 : 1);
        assertEquals(40.0100, laneClosed.getPlace().getLocation().getLatitude(), 1e-6);
        assertEquals(-74.9935, laneClosed.getPlace().getLocation().getLongitude(), 1e-6);
    }
}

/*
 * Runs POI and weather searches against the host started before each case and checks what the
 * listeners receive. Each listener writes to one shared list: the search information, the string
 * "complete", "timeout" or an error code. Each case waits with SdkHost.await for "complete", or
 * for any entry in the error case, and then reads index 0. That read works only because the search
 * callback comes before onRequestComplete.
 */
package com.alvatec.map.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvatec.common.NBIException;
import com.alvatec.common.NBIRequest;
import com.alvatec.map.android.SdkHost;
import com.alvatec.map.data.Coordinates;
import com.alvatec.map.data.POI;
import com.alvatec.map.data.SearchRegion;
import com.alvatec.map.data.WeatherPOI;
import com.alvatec.map.search.poi.POISearchInformation;
import com.alvatec.map.search.poi.POISearchListener;
import com.alvatec.map.search.poi.POISearchRequest;
import com.alvatec.map.search.weather.WeatherSearchInformation;
import com.alvatec.map.search.weather.WeatherSearchListener;
import com.alvatec.map.search.weather.WeatherSearchRequest;
import com.valtevo.trax.client.android.LBSManager;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SearchTest {

    private final SdkHost host = new SdkHost();
    /**
     * Mixes POISearchInformation or WeatherSearchInformation objects, marker strings and Integer
     * error codes, in callback order.
     */
    private final List<Object> results = new ArrayList<Object>();

    /**
     * Base for both listeners, holding the shared NBIRequest callbacks; start, progress and cancel
     * are ignored, so they add nothing to results.
     */
    private abstract class Listener {
        public void onRequestStart(NBIRequest request) {
        }

        public void onRequestProgress(int percent, NBIRequest request) {
        }

        public void onRequestComplete(NBIRequest request) {
            results.add("complete");
        }

        public void onRequestError(NBIException exception, NBIRequest request) {
            // The int error code is boxed, so the error case can compare it with
            // assertEquals(2000, results.get(0)).
            results.add(exception.getErrorCode());
        }

        public void onRequestCancelled(NBIRequest request) {
        }

        public void onRequestTimeOut(NBIRequest request) {
            results.add("timeout");
        }
    }

    private class PoiListener extends Listener implements POISearchListener {
        public void onLocalSearch(POISearchInformation information, POISearchRequest request) {
            results.add(information);
        }
    }

    private class WeatherListener extends Listener implements WeatherSearchListener {
        public void onWeatherSearch(WeatherSearchInformation information, WeatherSearchRequest request) {
            results.add(information);
        }
    }

    @Before
    public void setUp() throws Exception {
        host.start();
        LBSManager.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /** restaurants near a point, nearest first, ten at a time. */
    @Test
    public void poiSearchFindsNearestRestaurantsInPages() throws Exception {
        SearchRegion region = new SearchRegion(new Coordinates(40.01, -74.987));
        POISearchListener listener = new PoiListener();
        // A slice size of -1 yields pages of ten here, as the assertions below show; the
        // slice-size case passes 4 and gets four.
        POISearchRequest first = new POISearchRequest(LBSManager.getNBIContext(), region, "", new String[] { "AE" }, -1, 0, listener);
        first.startRequest();
        SdkHost.await("first page", () -> results.contains("complete"));
        POISearchInformation page = (POISearchInformation) results.get(0);
        assertEquals(10, page.getResultCount());
        POI nearest = page.getPOI(0);
        assertEquals("Corner Cafe", nearest.getName());
        assertEquals("Restaurants", nearest.getCategory());
        assertEquals(40.0103, nearest.getCoordinates().getLatitude(), 1e-6);
        // Checks that distances never decrease from one POI to the next across all ten, i = 1..9,
        // so the nearest is first.
        for (int i = 1; i < 10; i++) {
            assertTrue(page.getPOI(i).getDistance() >= page.getPOI(i - 1).getDistance());
        }
        assertTrue(page.hasMoreResults());
        // The last name on the first page is kept to check that the next page does not start by
        // repeating it.
        String tenth = page.getPOI(9).getName();

        results.clear();
        // The next page is requested with the first request and its result information, which
        // carry the position reached in the result list.
        new POISearchRequest(LBSManager.getNBIContext(), first, page, (byte) 2, listener).startRequest();
        SdkHost.await("next page", () -> results.contains("complete"));
        page = (POISearchInformation) results.get(0);
        // Two more results make twelve in all, and hasMoreResults turns false on this last page.
        assertEquals(2, page.getResultCount());
        assertFalse(tenth.equals(page.getPOI(0).getName()));
        assertFalse(page.hasMoreResults());

        // A slice size asks for that many results at a time.
        results.clear();
        new POISearchRequest(LBSManager.getNBIContext(), region, "", new String[] { "AE" }, 4, 0, listener).startRequest();
        SdkHost.await("slice of four", () -> results.contains("complete"));
        assertEquals(4, ((POISearchInformation) results.get(0)).getResultCount());
    }

    /** the weather at the station nearest a point, with its forecast. */
    @Test
    public void weatherSearchFindsNearestStation() throws Exception {
        // Only the coordinates near the station and the listener change the answer checked below.
        new WeatherSearchRequest(LBSManager.getNBIContext(), new Coordinates(40.016, -74.981), 0, new WeatherListener()).startRequest();
        SdkHost.await("weather", () -> results.contains("complete"));
        WeatherPOI weather = ((WeatherSearchInformation) results.get(0)).getWeatherPOI();
        assertEquals("Millbrook Airfield", weather.getName());
        assertEquals(21.5, weather.getTemperature(), 1e-6);
        assertEquals("Partly Cloudy", weather.getCondition());
        assertEquals(1, weather.getForecastCount());
    }

    /** with the server out of reach, the search ends with an error. */
    @Test
    public void searchWithoutServerIsAnError() throws Exception {
        // Ends the context made in setUp so that init can build a new one after the port property
        // has changed.
        LBSManager.instance().destroy();
        int closed;
        // Binds port 0 to get a free ephemeral port and closes the socket at once, leaving a port
        // where nothing is expected to listen.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // Set before init, which the case expects to point the new context at the closed port.
        System.setProperty("zendelia.server.port", String.valueOf(closed));
        LBSManager.init(RuntimeEnvironment.getApplication());
        new POISearchRequest(LBSManager.getNBIContext(), new SearchRegion(new Coordinates(40.01, -74.987)), "",
                new String[] { "AE" }, -1, 0, new PoiListener()).startRequest();
        // Waits for any entry, not "complete", since a failed request reports through
        // onRequestError.
        SdkHost.await("error", () -> !results.isEmpty());
        // Error code 2000 is what an unreachable server yields here; the property is left set
        // after this case.
        assertEquals(2000, results.get(0));
    }
}

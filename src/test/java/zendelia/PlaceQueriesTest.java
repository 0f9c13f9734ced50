/*
 * Starts an SdkHost before each test and stops it after, with LBSManager initialised on the
 * Robolectric application. The tests run reverse geocode, geocode, event and fuel-price requests
 * against the host. Every callback appends to the shared results list, and SdkHost.await polls
 * until "complete" appears. Each test then reads index 0, so the result callback must land before
 * the completion one. results is cleared between requests so each read starts at index 0.
 */
package zendelia;

import static org.junit.Assert.assertEquals;

import com.alvatec.common.NBIException;
import com.alvatec.common.NBIRequest;
import com.alvatec.map.android.SdkHost;
import com.alvatec.map.geocode.ReverseGeocodeInformation;
import com.alvatec.map.geocode.ReverseGeocodeListener;
import com.alvatec.map.geocode.ReverseGeocodeRequest;
import com.navbuilder.nb.NBException;
import com.navbuilder.nb.Request;
import com.valtevo.trax.client.android.LBSManager;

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
public class PlaceQueriesTest {

    /**
     * Each test gets a fresh instance, so the host and the list start new every time.
     */
    private final SdkHost host = new SdkHost();
    private final List<Object> results = new ArrayList<Object>();

    /** Records the end of a request: its results, "complete" or the error code. */
    private class Listener implements SearchResultListener2, SearchListener, ResponseListener {
        public void onSearchResult(SearchResults2 found, AbstractRouteListener handler) {
            results.add(found);
        }

        public void onResult(SearchResults5 found, ActionTask action) {
            results.add(found);
        }

        public void onResponse(SearchResultSet found) {
            results.add(found);
        }

        public void onRequestStart(Request request) {
        }

        public void onRequestProgress(int percent, Request request) {
        }

        public void onRequestComplete(Request request) {
            results.add("complete");
        }

        public void onRequestError(NBException error, Request request) {
            // An error adds its code and a timeout adds "timeout", but only "complete" ends the
            // waits below.
            results.add(error.getErrorCode());
        }

        public void onRequestCancelled(Request request) {
        }

        public void onRequestTimedOut(Request request) {
            results.add("timeout");
        }
    }

    @Before
    public void setUp() throws Exception {
        host.start();
        // LBSManager.init runs after the host has started, on the application that Robolectric
        // provides.
        LBSManager.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /** a point is named by the road it lies on. */
    @Test
    public void reverseGeocodeNamesTheRoad() throws Exception {
        // This listener records the area name of the location found, then "complete", so index 0
        // holds the name.
        new ReverseGeocodeRequest(LBSManager.getNBIContext(), 40.0152, -74.9871, false, new ReverseGeocodeListener() {
            public void onReverseGeocode(ReverseGeocodeInformation information, ReverseGeocodeRequest request) {
                results.add(information.getMapLocation().getAreaName());
            }

            public void onRequestStart(NBIRequest request) {
            }

            public void onRequestProgress(int percent, NBIRequest request) {
            }

            public void onRequestComplete(NBIRequest request) {
                results.add("complete");
            }

            public void onRequestError(NBIException exception, NBIRequest request) {
                results.add(exception.getErrorCode());
            }

            public void onRequestCancelled(NBIRequest request) {
            }

            public void onRequestTimeOut(NBIRequest request) {
            }
        }).startRequest();
        SdkHost.await("place name", () -> results.contains("complete"));
        assertEquals("Elm Street", results.get(0));
    }

    /** an address is geocoded, and events and fuel prices are found near a point. */
    @Test
    public void geocodeEventAndFuelSearches() throws Exception {
        PlaceQuery address = new PlaceQuery();
        address.setType(9);
        address.setFreeform("1 Elm Street");
        new GeocodeRequest(new Listener(), ContextWrapper.getServiceContext()).execute(new ReferenceRange(address));
        SdkHost.await("geocode", () -> results.contains("complete"));
        // The first entry is the result object, cast to the type that the geocode callback
        // receives.
        SearchResults2 found = (SearchResults2) results.get(0);
        assertEquals(1, found.getResultCount());
        assertEquals("Town Hall", found.getResult(0).getAreaName());
        assertEquals(40.02, found.getResult(0).getLatitude(), 1e-6);

        results.clear();
        new EventSearchRequest(new Listener()).execute(new EventSearchQuery(new GeoPoint2(40.02, -74.98)));
        SdkHost.await("events", () -> results.contains("complete"));
        // The event search delivers a different result type, so this read casts to
        // RouteResultList.
        RouteResultList events = (RouteResultList) results.get(0);
        assertEquals(1, events.getPOICount());
        EventPlace hall = events.getPoiAt(0).getRoute();
        assertEquals("Town Hall", hall.getName());
        assertEquals("Jazz Night", hall.getEvent(0).getContent().getName());
        assertEquals(1767290400L, hall.getEvent(0).getPerformance(0).getStartTime());

        results.clear();
        // Built on the same point as the event search, with "fuel" passed to the constructor and
        // "Regular" set through setLabel.
        LabeledRequest fuel = new LabeledRequest(new GeoPoint2(40.02, -74.98), "fuel");
        fuel.setLabel("Regular");
        SearchRequest2.create(new Listener(), ContextWrapper.getServiceContext()).execute(fuel);
        SdkHost.await("fuel", () -> results.contains("complete"));
        SearchResults4 stations = (SearchResults4) results.get(0);
        assertEquals(1, stations.getResultCount());
        assertEquals("Parkway Fuel", stations.getResultAt(0).getPlace().getName());
    }
}

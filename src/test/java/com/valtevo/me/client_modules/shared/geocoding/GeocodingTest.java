/*
 * Runs the engine's geocoding parts against servers started by AppHost. Free-text search returns
 * address candidates. The location string cache resolves a position asynchronously and then
 * answers positions near it from its cache. The reverse-geocode cache turns an address into a
 * position the same way. Asynchronous answers arrive through waiter callbacks that write into
 * final arrays, and host.await waits until a slot is set. The engine starts without a position and
 * is shut down, with the servers, in finally.
 */
package com.valtevo.me.client_modules.shared.geocoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.android.AndroidPlatformFactory;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.Utilities;
import com.valtevo.me.client_modules.shared.gui.geocoder.IAddress;
import com.valtevo.me.client_modules.shared.gui.geocoder.ILocationStringWaiter;
import com.valtevo.me.client_modules.shared.gui.geocoder.IReverseGeocodeWaiter;
import com.valtevo.trax.shared.shape.Coord;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GeocodingTest {

    /**
     * the engine's geocoder, address cache and position cache answer from the gateway
     * geocoder (the stand-in's addresses): text to addresses, a position to its address (then
     * cached for positions near it), an address to its position.
     */
    @Test
    public void theEnginesGeocodingPartsAnswerFromTheGatewayGeocoder() throws Exception {
        AppHost host = new AppHost();
        host.startServers();
        final PushPluginController ppc = (PushPluginController) PushPluginController.instance();
        try {
            // No position is given; every lookup here names its own coordinates or text.
            ppc.init(new AndroidPlatformFactory(RuntimeEnvironment.getApplication()), null, null, null, null);

            IAddress[] found = ppc.getGeoCoder().loadCoordCandidatesToFreeQuery("marienplatz, München");
            assertEquals(2, found.length);
            assertEquals("Marienplatz 1", found[0].getAddressLine());
            assertEquals("Germany", found[0].getCountryString());
            assertEquals(11.5755, found[0].getPosition().getLon(), 0);
            // A query with no match gives an empty array, not null.
            assertEquals(0, ppc.getGeoCoder().loadCoordCandidatesToFreeQuery("Nowhere Lane").length);

            // One slot per address request, filled by its waiter's callback.
            final IAddress[] heard = new IAddress[2];
            Coord at = new Coord(48.1373, 11.5759);
            // Nothing is cached yet, so the call returns null and the address comes later through
            // the waiter.
            assertNull(ppc.getLocationStringCache().getAddress(at, 10, new ILocationStringWaiter() {
                public void handleLocationStringFound(Coord requested, IAddress address) {
                    heard[0] = address;
                }
            }));
            host.await("the address of the position", () -> heard[0] != null);
            assertEquals("Marienplatz 8, München", Utilities.buildAddressString(heard[0]));
            // The second point is about 6 m from the first (0.00005° latitude is about 5.6 m,
            // 0.00004° longitude about 3 m), well within 30 m, so the cache returns the same
            // object.
            assertSame(heard[0], ppc.getLocationStringCache().getCachedAddress(new Coord(48.13725, 11.57595), 30));

            // A place without a street shows its display address, not ", city".
            ppc.getLocationStringCache().getAddress(new Coord(48.1600, 11.5500), 10, new ILocationStringWaiter() {
                public void handleLocationStringFound(Coord requested, IAddress address) {
                    heard[1] = address;
                }
            });
            host.await("the address without a street", () -> heard[1] != null);
            // With no street, the built string starts with the postcode and city and ends with the
            // country.
            assertEquals("80797 München, Germany", Utilities.buildAddressString(heard[1]));

            final Coord[] position = new Coord[1];
            CoreAddress contact = new CoreAddress();
            contact.setAddressLine("Tal 12");
            contact.setCityName("München");
            // The first request for this address returns null; the position arrives through the
            // waiter.
            assertNull(ppc.getReverseGeocodeCache().getReverseGeocoding(contact, new IReverseGeocodeWaiter() {
                public void handleReversGeocoded(IAddress address, Coord coord) {
                    position[0] = coord;
                }
            }));
            host.await("the position of the address", () -> position[0] != null);
            assertEquals(48.1361, position[0].getLat(), 0);
            // The cached position equals the one handed to the waiter; the comparison is by
            // equality, not identity.
            assertEquals(position[0], ppc.getReverseGeocodeCache().getCachedReverseGeocoding(contact));
        } finally {
            ppc.shutDown();
            host.stopServers();
        }
    }
}

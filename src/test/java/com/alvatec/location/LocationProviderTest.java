/*
 * Checks location fixes from GPS, Wi-Fi access points and GSM or CDMA cell data against the host
 * started before each case, and checks the lifetime of the provider that LBSManager creates. Each
 * case asks the provider for fixes, feeds positions, scan results or cell data through Robolectric
 * shadows, and then polls with SdkHost.await until the shared listener has recorded something. The
 * expected coordinates and accuracies are the values the host answers for the access points and
 * cells set up here.
 */
package com.alvatec.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.alvatec.map.android.SdkHost;
import com.valtevo.trax.client.android.LBSManager;

import zendelia.CellInfoManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowScanResult;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocationProviderTest {

    private final SdkHost host = new SdkHost();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Holds Location objects and Integer error codes in the order the listener receives them; the
     * cases read index 0 as a Location, so an error arriving first makes that cast fail.
     */
    private final List<Object> fixes = new ArrayList<Object>();

    private final LocationListener listener = new LocationListener() {
        public void locationUpdated(Location location) {
            fixes.add(location);
        }

        public void onLocationError(int errorCode) {
            fixes.add(errorCode);
        }

        // State changes are not recorded; the cases read provider.getState() directly instead.
        public void providerStateChanged(int state) {
        }
    };

    @Before
    public void setUp() throws Exception {
        // The host is started before LBSManager.init, and each case gets a fresh host and manager
        // because JUnit builds a new instance per test method.
        host.start();
        LBSManager.init(app);
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /**
     * Builds a GPS-provider fix with accuracy 8 and the current time, so each simulated location
     * carries a fresh timestamp.
     */
    private static android.location.Location gps(double lat, double lon) {
        android.location.Location l = new android.location.Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(8);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /** LBSManager makes the context and the one location provider; destroying the context ends both. */
    @Test
    public void lbsManagerMakesContextAndProvider() {
        // The null arguments return the single provider that LBSManager.init made, not a newly
        // built one.
        LocationProvider provider = LocationProvider.getInstance(null, null);
        assertNotNull(LBSManager.getNBIContext());
        assertSame(provider, LBSManager.instance().getLocationProvider());
        // State 3 is the value the provider also returns after stopReceivingFixes in the GPS case,
        // that is, when no fixes are being received.
        assertEquals(3, provider.getState());
        LBSManager.instance().destroy();
        // Once the manager is destroyed, the provider is gone and getInstance returns null rather
        // than building one.
        assertNull(LocationProvider.getInstance(null, null));
        LBSManager.instance().init(app, "other");
        assertNotNull(LocationProvider.getInstance(null, null));
        // Re-initialising gives a different provider object, so a reference kept across destroy
        // must not be reused.
        assertNotSame(provider, LocationProvider.getInstance(null, null));
    }

    /** a GPS one-shot fix and continuous fixes come from Android's location manager. */
    @Test
    public void gpsFixesComeFromTheLocationManager() throws Exception {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled in the shadow before the fix is requested; the network cases leave it
        // off.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationProvider provider = LocationProvider.getInstance(null, null);
        // Passes 2 here, while the network cases pass 0 and are answered from Wi-Fi or cell data.
        provider.getOneFix(listener, 2);
        // The location is simulated only after getOneFix, so the provider's updates are already
        // registered and can receive it.
        shadowOf(manager).simulateLocation(gps(40.011, -74.988));
        SdkHost.await("GPS fix", () -> !fixes.isEmpty());
        assertEquals(40.011, ((Location) fixes.get(0)).getLatitude(), 1e-6);

        // continuous fixes: the GPS runs again after each fix (a new fix is passed on after 15 s)
        fixes.clear();
        provider.startReceivingFixes(listener);
        // State 5 while continuous fixes are running, and back to 3 once they are stopped.
        assertEquals(5, provider.getState());
        // The longitude sits in a one-element array so the lambda can change it; each poll moves
        // it by 0.0001 (-74.9869, then -74.9868, ...), so every simulated fix is a new position,
        // and the polls keep feeding fixes until one is passed on.
        final double[] lon = { -74.987 };
        SdkHost.await("continuous fix", () -> {
            shadowOf(manager).simulateLocation(gps(40.012, lon[0] += 0.0001));
            return !fixes.isEmpty();
        });
        assertEquals(40.012, ((Location) fixes.get(0)).getLatitude(), 1e-6);
        provider.stopReceivingFixes(listener);
        assertEquals(3, provider.getState());
    }

    /**
     * Enables Wi-Fi and reports two access points with signal levels of -50 and -60 dBm on 2412
     * and 2437 MHz; these are what a network fix sends to the server.
     */
    private void wifiInView() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("cafe", "00:11:22:33:44:55", "", -50, 2412),
                ShadowScanResult.newInstance("books", "00:11:22:33:44:66", "", -60, 2437)));
    }

    /** a network fix sends the Wi-Fi access points in view to the server, which places them. */
    @Test
    public void networkFixFromWifiAccessPoints() throws Exception {
        wifiInView();
        // No GPS provider is enabled here, so the fix can only come from the access points.
        LocationProvider.getInstance(null, null).getOneFix(listener, 0);
        SdkHost.await("network fix", () -> !fixes.isEmpty());
        Location fix = (Location) fixes.get(0);
        assertEquals(40.0103, fix.getLatitude(), 1e-4);
        assertEquals(-74.9872, fix.getLongitude(), 1e-4);
        // Both the position and the accuracy of 40 are the values the server gives for this pair
        // of access points.
        assertEquals(40, fix.getAccuracy());
    }

    /** a CDMA phone with no cell in view is placed by the access points alone */
    @Test
    public void networkFixOnACdmaPhoneWithNoCellInView() throws Exception {
        // No cell location is set for the CDMA phone, so the two access points are the only data
        // for the fix.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        wifiInView();
        LocationProvider.getInstance(null, null).getOneFix(listener, 0);
        SdkHost.await("network fix", () -> !fixes.isEmpty());
        assertEquals(40.0103, ((Location) fixes.get(0)).getLatitude(), 1e-4);
    }

    /** a GSM phone moved to another cell is placed again, not by the position of its last cell */
    @Test
    public void networkFixFollowsAGsmPhoneToAnotherCell() throws Exception {
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setNetworkOperator("310260");
        GsmCellLocation cell = new GsmCellLocation();
        // Location area 1234 with cell 5678 places the phone at latitude 40.0150; cell 5679 in the
        // same area places it at 40.0250.
        cell.setLacAndCid(1234, 5678);
        shadowOf(phone).setCellLocation(cell);
        LocationProvider.getInstance(null, null).getOneFix(listener, 0);
        SdkHost.await("network fix", () -> !fixes.isEmpty());
        assertEquals(40.0150, ((Location) fixes.get(0)).getLatitude(), 1e-4);

        // The cell is read again once 15 s have passed since the last reading.
        fixes.clear();
        cell = new GsmCellLocation();
        cell.setLacAndCid(1234, 5679);
        shadowOf(phone).setCellLocation(cell);
        // Waits 15.1 s, just over the 15 s after which the cell is read again; with a shorter wait
        // the earlier reading would be reused and the latitude would stay 40.0150.
        Thread.sleep(15100);
        LocationProvider.getInstance(null, null).getOneFix(listener, 0);
        SdkHost.await("network fix", () -> !fixes.isEmpty());
        assertEquals(40.0250, ((Location) fixes.get(0)).getLatitude(), 1e-4);
        // The cell read here is not kept for the other cases.
        CellInfoManager.getInstance(null).destroy();
    }
}

/*
 * Exercises the positioning side of TraXClient without a TraX server, using Robolectric's shadow
 * location and telephony managers as fix sources. Each test builds a client through positioning,
 * sets the priority order of methods, and collects fixes and status flags through a shared
 * listener. awaitFix polls the collected fixes and idles the main looper, since that is where
 * location callbacks come in. The cell tower test also starts a StandIn server for the cell
 * servlet and then checks the stored cell cache after shutdown.
 */
package com.valtevo.trax.client;

import static com.valtevo.trax.client.TraXSessionTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.valtevo.trax.client.android.AndroidStorageHandler;
import com.valtevo.trax.client.android.AndroidTraXClientFactory;
import com.valtevo.trax.client.content.Channel;
import com.valtevo.trax.client.positiontrack.CellIDPositionSmoother;
import com.valtevo.trax.client.positiontrack.PositionListener;
import com.valtevo.trax.client.positiontrack.PositionProviderFactoryFactory;
import com.valtevo.trax.client.positiontrack.cellid.CellIdCoder;
import com.valtevo.trax.client.saps.PositioningControl;
import com.valtevo.trax.client.saps.TraXStatus;
import com.valtevo.trax.shared.content.ChannelItem;
import com.valtevo.trax.shared.fields.Field;
import com.valtevo.trax.shared.positiontrack.PositionUpdate;
import com.valtevo.trax.shared.positiontrack.PositionUpdateFieldManager;
import com.valtevo.trax.shared.shape.Coord;
import com.valtevo.trax.shared.threadpool.SingleCPUThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import standin.StandIn;

/**
 * Positioning through the TraX client on Robolectric's location and telephony services:
 * fail-over between GPS and network fixes, the simulator, the cell-tower
 * lookup with its cache and the smoother, roaming.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PositioningTest {

	/**
	 * The application comes from Robolectric's runtime, so system services are its shadows.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Filled by the client's threads and read by the test thread, hence the synchronized list.
	 */
	private final List<PositionUpdate> fixes = Collections.synchronizedList(new ArrayList<PositionUpdate>());
	/**
	 * Replaced as a whole on each change; volatile so the polling test thread sees the latest
	 * snapshot.
	 */
	private volatile TraXStatus status = new TraXStatus();
	private TraXClient client;

	private final ITraXClientListener listener = new ITraXClientListener() {
		public void newPositionFix(PositionUpdate update) {
			fixes.add(update);
		}

		public void statusChanged(TraXStatus s) {
			// Only the two flags these tests read are copied, into a new object, so the snapshot
			// cannot change after the callback returns.
			TraXStatus copy = new TraXStatus();
			copy.setPositionAvailable(s.isPositionAvailable());
			copy.setRoaming(s.isRoaming());
			status = copy;
		}

		public void dashboardFieldReceived(short id, Field field) {
		}

		public void channelUpdated(Channel channel, ChannelItem[] delta) {
		}
	};

	@After
	public void stop() {
		// client is null when a test never built one, or when it shut the client down itself and
		// cleared the field.
		if (client != null)
			client.shutDown();
		// The storage handler is static, so it is shut down after every test to keep state from
		// carrying over.
		AndroidStorageHandler.shutDown();
	}

	private PositioningControl positioning(String cellServletURL, byte... priorities) {
		// no TraX server: the session is not started here
		client = new TraXClient(new AndroidTraXClientFactory(context), "127.0.0.1", 1, "demo", "demo-secret",
				cellServletURL, listener);
		// Priorities are set before positioning starts; the given order decides which method's
		// fixes are preferred.
		PositioningControl pc = client.getPositioningControl();
		pc.setPriorities(priorities);
		return pc;
	}

	private static Location location(String provider, double lat, double lon, float accuracy) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(accuracy);
		// The fix time is set to the current time when the location is made.
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/** Waits for a fix of the given method, letting the main looper deliver location callbacks. */
	private PositionUpdate awaitFix(final int method, final int after) throws Exception {
		await(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			return fixAfter(method, after) != null;
		});
		return fixAfter(method, after);
	}

	/**
	 * Scans from index after onward and returns the first fix made with the given method; passing
	 * the list size taken earlier ignores older fixes.
	 */
	private synchronized PositionUpdate fixAfter(int method, int after) {
		for (int i = after; i < fixes.size(); i++)
			if (fixes.get(i).getPositioningMethod() == method)
				return fixes.get(i);
		return null;
	}

	@Test
	public void gpsIsPreferredAndNetworkTakesOverWhenGpsIsOff() throws Exception {
		ShadowLocationManager slm = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		slm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		slm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// Only a network location is known at first, with 300 m accuracy, so the first fix has to
		// come from the network method (2).
		slm.simulateLocation(location(LocationManager.NETWORK_PROVIDER, 48.10, 11.50, 300));
		// The priority order is GPS (method 0) first, then network (method 2).
		PositioningControl pc = positioning(null, (byte) 0, (byte) 2);
		pc.startPositioning();

		PositionUpdate network = awaitFix(2, 0);
		assertEquals(48.10, network.getPosition().getLat(), 1e-9);
		// The location's accuracy becomes the fix's confidence in meters: 300 here, 10 for the GPS
		// fix below.
		assertEquals(300, PositionUpdateFieldManager.getConfidenceMeters(network));
		await(() -> status.isPositionAvailable());

		slm.simulateLocation(location(LocationManager.GPS_PROVIDER, 48.1001, 11.5001, 10));
		PositionUpdate gps = awaitFix(0, 0);
		assertEquals(10, PositionUpdateFieldManager.getConfidenceMeters(gps));
		// With GPS preferred, its fix becomes the last known position instead of the earlier
		// network one.
		assertEquals(gps.getPosition(), pc.getLastKnownPosition().getPosition());

		// GPS switched off: the 10 s watchdog moves on to the network fix
		slm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// Lets the provider change be delivered before the count is taken.
		shadowOf(Looper.getMainLooper()).idle();
		// Fixes added after this index are the ones the fail-over must produce.
		int before = fixes.size();
		// PositioningControl is run as a Runnable on the client's single CPU thread, which makes
		// the watchdog check happen at once instead of after its 10 s.
		client.getSingleCPUThread().execute((Runnable) pc);
		// The new network fix repeats the only network location simulated, 48.10.
		assertEquals(48.10, awaitFix(2, before).getPosition().getLat(), 1e-9);
	}

	@Test
	public void simulatorWalksInsideItsBoxAndFollowsANewOne() throws Exception {
		PositioningControl pc = positioning(null, (byte) 4);
		// The first four arguments are the box bounds, latitude 10 to 10.01 and longitude 20 to
		// 20.01, which the loop below checks against.
		pc.configureRandomWaypointSimulator(10, 10.01, 20, 20.01, 3, 20, 0, 0);
		pc.startPositioning();
		await(() -> fixes.size() >= 4);
		// Only the first four fixes are checked, since the box is changed after them.
		for (PositionUpdate pu : fixes.subList(0, 4)) {
			assertTrue(pu.getPosition().getLat() >= 10 && pu.getPosition().getLat() <= 10.01);
			assertTrue(pu.getPosition().getLon() >= 20 && pu.getPosition().getLon() <= 20.01);
		}
		// the running simulator takes the new box and step time
		pc.configureRandomWaypointSimulator(47, 47.01, 8, 8.01, 2, 20, 0, 0);
		// A fix with latitude of 47 or more can only come from the new box, which proves the
		// running simulator took it.
		await(() -> fixes.get(fixes.size() - 1).getPosition().getLat() >= 47);
	}

	@Test
	public void cellTowerIsLookedUpCachedAndStored() throws Exception {
		// Port 0 lets the server pick a free port; servlet is built from its base address.
		StandIn s = StandIn.start(0);
		String servlet = s.base() + "/servlets-war/xcode";
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The operator string and the GSM cell give the lookup its MCC 262, MNC 01, LAC 4711 and
		// cell id 12345, the same values that are passed to geocodeCellId below.
		shadowOf(tm).setNetworkOperator("26201");
		shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(4711, 12345);
		shadowOf(tm).setCellLocation(cell);
		// no network location known: the network provider asks the cell servlet
		positioning(servlet, (byte) 2).startPositioning();
		// With no network location, the network method must get its fix from the cell servlet's
		// answer: latitude 48.1372 and 800 m confidence.
		PositionUpdate pu = awaitFix(2, 0);
		assertEquals(48.1372, pu.getPosition().getLat(), 1e-9);
		assertEquals(800, PositionUpdateFieldManager.getConfidenceMeters(pu));

		CellIdCoder coder = client.getCellIdCoder();
		// Arguments run cell id, LAC, MCC, MNC; an id the servlet does not know gives null and is
		// cached as unknown, so it is not asked for again.
		assertNull(coder.geocodeCellId(99999, 4711, 262, 1, "", (byte) 1, -1));
		assertTrue(coder.getCache().get(99999, 4711, 262, 1).isUnknown());
		// Shutting down writes the cache; the await then polls storage under the cache class's
		// name as key.
		client.shutDown();
		// shutting down stores the cache
		await(() -> AndroidStorageHandler.instance().read("com.valtevo.trax.client.positiontrack.cellid.CellIdCache") != null);
		// Stopping the server here means the lookups below can only be answered from storage.
		s.stop();

		// a new coder finds both cells in the stored cache, with the server gone
		CellIdCoder again = new CellIdCoder(AndroidStorageHandler.instance(), null, null, servlet,
				PositionProviderFactoryFactory.valtevoIdentificatonForCellIdCoder);
		// The new coder is built on the same storage; cell 12345 is found with longitude 11.5756,
		// and 99999 is still known to be unknown.
		assertEquals(11.5756, again.geocodeCellId(12345, 4711, 262, 1, "", (byte) 1, -1).getPosition().getLon(), 1e-9);
		assertTrue(again.getCache().get(99999, 4711, 262, 1).isUnknown());
		// Cleared so that stop does not shut the client down a second time.
		client = null;
	}

	private static PositionUpdate cellFix(double lat, double lon, long time) {
		PositionUpdate pu = new PositionUpdate();
		pu.setPosition(new Coord(lat, lon));
		pu.setTime(new Date(time));
		// Reference system 1 is set on each fix, as the smoother is fed cell fixes built this way.
		pu.setCoordinateReferenceSystemId((byte) 1);
		return pu;
	}

	@Test
	public void smootherHoldsBackImplausibleJumps() {
		final List<PositionUpdate> passed = new ArrayList<PositionUpdate>();
		// The smoother is driven directly, with no client; its listener gets the fixes it lets
		// through.
		CellIDPositionSmoother smoother = new CellIDPositionSmoother(new SingleCPUThread("smoother"));
		smoother.setListener(new PositionListener() {
			public void newPositionFix(PositionUpdate update) {
				passed.add(update);
			}
		});
		// 0.045 degrees of latitude is about 5 km. b lies 5 km from a after 10 s, about 500 m/s; c
		// lies about 33 m from a; d lies 5 km from c after 180 s, about 28 m/s.
		PositionUpdate a = cellFix(48.0, 11.0, 0), b = cellFix(48.045, 11.0, 10000), c = cellFix(48.0003, 11.0, 20000),
				d = cellFix(48.045, 11.0, 200000);
		smoother.newPositionFix(a);
		// 5 km in 10 s: held back
		smoother.newPositionFix(b);
		assertEquals(1, passed.size());
		// a near fix passes and drops the held one; 5 km in 180 s is plausible
		smoother.newPositionFix(c);
		smoother.newPositionFix(d);
		// a, c and d pass, making three; b was held back and then dropped when c arrived.
		assertEquals(3, passed.size());
		assertFalse(passed.contains(b));
	}

	@Test
	public void changeOfTheNetworkCountryIsRoaming() throws Exception {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The first three digits are the mobile country code, so 26201 and 26203 share one country
		// while 23410 is another.
		shadowOf(tm).setNetworkOperator("26201");
		PositioningControl pc = positioning(null, (byte) 3);
		client.start();
		// Priority 3 is the manual method, so each call produces one fix, and roaming is judged
		// against the network operator at that moment.
		pc.setManualWGS84Position(48.1, 11.5, 20);
		await(() -> fixes.size() == 1);
		assertFalse(status.isRoaming());
		// A different country code with the next position sets roaming.
		shadowOf(tm).setNetworkOperator("23410");
		pc.setManualWGS84Position(51.5, -0.1, 20);
		await(() -> status.isRoaming());
		// Back in the home country, even with a different network code, roaming is cleared.
		shadowOf(tm).setNetworkOperator("26203");
		pc.setManualWGS84Position(48.1, 11.5, 20);
		await(() -> !status.isRoaming());
		// The home country code has been stored under home_MCC.
		assertNotNull(AndroidStorageHandler.instance().read("home_MCC"));
	}
}

/*
 * Wraps the platform GPS provider as a position source. Starting registers this object for GPS
 * fixes on the main looper, stopping removes it, and each fix becomes a PositionUpdate passed to
 * newPositionFix. The update interval and distance are static fields shared by all instances;
 * updateProfile changes them and re-registers whichever instance started last. Registering,
 * unregistering and re-registering all synchronize on the location manager, and lastStatus, fed by
 * fixes and provider callbacks, decides whether the source counts as hot.
 */
package com.valtevo.trax.client.android.positiontrack;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Looper;

import com.valtevo.trax.client.TraXClient;
import com.valtevo.trax.client.positiontrack.GenericPositionProvider;
import com.valtevo.trax.shared.positiontrack.PositionUpdate;
import com.valtevo.trax.shared.positiontrack.PositionUpdateFieldManager;
import com.valtevo.trax.shared.shape.Coord;
import com.valtevo.trax.shared.threadpool.ThreadExecutor;

public class AndroidGPSPositionProvider extends GenericPositionProvider implements LocationListener {
	private static final boolean DEBUG = false;

	/**
	 * Minimum time between fixes in ms (60,000, one minute), followed by the minimum movement in
	 * metres. Both are read at each registration, so a change only takes effect on the next start
	 * or reset.
	 */
	private static long UPDATE_MIN_TIME_GPS = 60000;
	private static float UPDATE_MIN_DISTANCE_GPS = 150;

	private LocationManager locationManager;

	private PositionUpdate positionUpdate;
	private boolean isActive = false;
	private int updateRequestTimes = 0;
	private int lastStatus = LocationProvider.TEMPORARILY_UNAVAILABLE;
	
	public AndroidGPSPositionProvider(TraXClient tc, ThreadExecutor threadExecutor, Context context) {
		super(threadExecutor);

		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Set by doStartTrying and cleared by doStopTrying, so it refers only to the most recently
	 * started instance; stopping any instance clears it.
	 */
	private static AndroidGPSPositionProvider activeInstance = null;
	
	public static boolean profileControllingAvailable() {
		return true;
	}
	
	public static void updateProfile(long updateMinInterval, float updateMinDistance) {
		UPDATE_MIN_TIME_GPS = updateMinInterval;
		UPDATE_MIN_DISTANCE_GPS = updateMinDistance;
		
		// Read once into a local so the null check and the reset use the same instance even if
		// another thread stops it in between.
		AndroidGPSPositionProvider activeCopy = activeInstance;
		if(activeCopy != null) {
			activeCopy.reset();
		}
	}

	/**
	 * Re-registering is how new static values reach the location manager; an inactive provider is
	 * left alone and picks them up when it next starts.
	 */
	private void reset() {
		synchronized (locationManager) {
			if (isActive) {
				doStopTrying();
				doStartTrying();
			}
		}
	}

	@Override
	protected void doStartTrying() {
		synchronized (locationManager) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_MIN_TIME_GPS, UPDATE_MIN_DISTANCE_GPS, this, Looper.getMainLooper());
			updateRequestTimes++;
			isActive = true;
			activeInstance = this;
		}
	}

	@Override
	protected void doStopTrying() {
		synchronized (locationManager) {
			locationManager.removeUpdates(this);

			updateRequestTimes--;
			isActive = false;
			activeInstance = null;
		}
	}

	/**
	 * Unregisters the listener if the object is collected while still registered.
	 */
	@Override
	protected void finalize() throws Throwable {
		synchronized (locationManager) {
			locationManager.removeUpdates(this);
		}

		super.finalize();
	}

	/**
	 * There is no periodic task and the periodicity is -1; fixes arrive only through the listener
	 * callbacks.
	 */
	@Override
	public Runnable getPeriodicTask() {
		return null;
	}

	@Override
	public int getPeriodicity() {
		return -1;
	}

	@Override
	public byte getType() {
		return 0;
	}

	@Override
	public boolean isAvailable() {

		// Checks only whether GPS is enabled in settings, not whether a fix can be obtained.
		return 
		locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Ignores age. It is hot only after a fix or an AVAILABLE status, and starts out not hot
	 * because lastStatus begins as TEMPORARILY_UNAVAILABLE.
	 */
	@Override
	public boolean doIsHot(int age) {
		return lastStatus == LocationProvider.AVAILABLE;
	}

	@Override
	public void onLocationChanged(Location location) {
		// prefer a recent, more accurate network fix over the GPS fix
		Location fallback = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		// Example: a network fix 60,000 ms old with 30 m accuracy replaces a GPS fix of 50 m; if
		// it is 130,000 ms old, or its accuracy is 50 m or worse, the GPS fix stays.
		if (fallback != null &&
				System.currentTimeMillis() - fallback.getTime() < 120000L &&
				fallback.getAccuracy() < location.getAccuracy()) {
			location = fallback;
		}
	
		long now = System.currentTimeMillis();

		lastStatus = LocationProvider.AVAILABLE;
		positionUpdate = new PositionUpdate();

		// The timestamp is the wall-clock time of delivery, not the Location's own time.
		positionUpdate.setTime(new java.util.Date(now));
		// NaN components become 0, and altitude is narrowed to float.
		positionUpdate.setPosition(new Coord(
				Double.isNaN(location.getLatitude()) ? 0 : location.getLatitude(),
				Double.isNaN(location.getLongitude()) ? 0 : location.getLongitude(),
				Double.isNaN(location.getAltitude()) ? 0 : (float)location.getAltitude()));
		positionUpdate.setCoordinateReferenceSystemId((byte) 1);
		// Method code 0 matches getType.
		positionUpdate.setPositioningMethod((byte) 0);
		if (location.hasAccuracy()) {
			// The cast truncates, so 12.7 m becomes 12; without accuracy, 20 m is assumed.
			PositionUpdateFieldManager.setConfidenceMeters(positionUpdate, (int)location.getAccuracy());
		} else {
			PositionUpdateFieldManager.setConfidenceMeters(positionUpdate, 20);
		}

		newPositionFix(positionUpdate);
	}

	@Override
	public void onProviderDisabled(String provider) {
		// A disabled GPS gives no more fixes, so it is no longer hot.
		lastStatus = LocationProvider.OUT_OF_SERVICE;
	}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Copies the platform status unchanged, so TEMPORARILY_UNAVAILABLE or OUT_OF_SERVICE makes
		// doIsHot false until the next fix.
		lastStatus = status;
	}

	@Override
	public void sleep(int movement, long duration) {}

	@Override
	public void wakeup() {}
	
	@Override
	public boolean isSleeping() {
		return false;
	}
}

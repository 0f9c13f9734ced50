/*
 * Produces coarse positions from the network location provider, checks them against the last GPS
 * fix, and falls back to a cell-ID lookup when no last known location exists. Starting registers a
 * broadcast receiver, schedules a repeating 50-second alarm, runs an immediate fetch on the thread
 * executor and requests network updates; stopping undoes these. Both the alarm receiver and the
 * location listener feed onLocationChanged, which turns the better of the network and GPS fixes
 * into a PositionUpdate with positioning method 2. The active flag gates output, so callbacks
 * arriving after a stop produce nothing.
 */
package com.valtevo.trax.client.android.positiontrack;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.valtevo.trax.client.TraXClient;
import com.valtevo.trax.client.positiontrack.GenericPositionProvider;
import com.valtevo.trax.shared.io.logging.TraXLog;
import com.valtevo.trax.shared.positiontrack.PositionUpdate;
import com.valtevo.trax.shared.positiontrack.PositionUpdateFieldManager;
import com.valtevo.trax.shared.shape.Coord;
import com.valtevo.trax.shared.threadpool.SingleCPUThread;
import com.valtevo.trax.shared.threadpool.ThreadExecutor;

public class AndroidPositionProviderCellAlarms extends GenericPositionProvider implements LocationListener {
	private static final boolean DEBUG = false;

	private class IntentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each alarm broadcast reuses the best last known location instead of waiting for a
			// new fix; the cell lookup is queued on the executor only when neither network nor GPS
			// has one.
			Location apGPS = getBestLastLocation();

			if(apGPS != null) {
				if(!intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false)) {}
				onLocationChanged(apGPS);
			} else {
				threadExecutor.execute(cellLookup);
			}
		}


	}
	// config

	private static final int WAKE_LOCK_POKE_PERIOD = 1000 * 60 * 60 * 2; // 2 hours
	private static final int ALARM_INTERVAL = 1000 * 50; // 50 seconds
	private static final int ALERT_RADIUS = 700;
	/**
	 * The most a GPS fix may be older than the network fix and still win in getBestLastLocation.
	 */
	private static final long MAX_GPS_FIX_AGE = 1000 * 60 * 2; // 2 minutes
	private static final String BROADCAST_NAME = "com.valtevo.me.client_modules.CELL_ID_LOCATION_UPDATE";

	/**
	 * Static, so it counts starts minus stops across all instances.
	 */
	private static int openStopStartCycles = 0;
	private LocationManager locationManager;
	private AlarmManager alarmManager;
	private boolean active = false;
	private Context context;
	private PendingIntent pendingIntent;
	private ThreadExecutor threadExecutor;
	private IntentReceiver intentReceiver;
	private Intent broadCastIntent;
	private TraXClient tc;
	/**
	 * Without any last known location, looks the serving GSM cell up on the cell servlet.
	 */
	private Runnable cellLookup = new Runnable() {
		public void run() {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			CellLocation cell = tm == null ? null : tm.getCellLocation();
			String operator = tm == null ? null : tm.getNetworkOperator();
			// Needs a GSM cell and an operator code longer than three characters; the first three
			// digits are parsed as the country code and the rest as the network code.
			if (active && cell instanceof GsmCellLocation && operator != null && operator.length() > 3) {
				GsmCellLocation gsm = (GsmCellLocation) cell;
				PositionUpdate pu = tc.getCellIdCoder().geocodeCellId(gsm.getCid(), gsm.getLac(),
						Integer.parseInt(operator.substring(0, 3)), Integer.parseInt(operator.substring(3)), "",
						(byte) tm.getPhoneType(), -1);
				// A null result from the coder is dropped without output.
				if (pu != null)
					newPositionFix(pu);
			}
		}
	};

	public AndroidPositionProviderCellAlarms(TraXClient tc, SingleCPUThread threadExecutor, Context context) {
		super(threadExecutor);

		this.context = context;
		this.threadExecutor = threadExecutor;
		this.tc = tc;

		broadCastIntent  = new Intent(BROADCAST_NAME);
		intentReceiver = new IntentReceiver();

		// The managers come from the application context, and so do receiver registration and
		// unregistration, so both calls act on the same context.
		this.locationManager = (LocationManager)context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		this.alarmManager = (AlarmManager)context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
	}

	@Override
	protected void doStartTrying() {
		this.active = true;

		pendingIntent = PendingIntent.getBroadcast(this.context, 0, broadCastIntent, 0);
		context.getApplicationContext().registerReceiver(intentReceiver, new IntentFilter(BROADCAST_NAME));
		// ELAPSED_REALTIME alarms do not wake a sleeping device; the first fires 50 seconds after
		// start, then every 50 seconds.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()+ ALARM_INTERVAL, ALARM_INTERVAL, pendingIntent);
		// Runs on the executor, so start returns before the first fix or cell lookup completes.
		threadExecutor.execute(new Runnable() {
			public void run() {
				// fetch the last known location right away, or else the serving cell's
				Location last = getBestLastLocation();
				if (last != null)
					onLocationChanged(last);
				else
					cellLookup.run();
			}
		});

		// Network updates come at most every 50,000 ms and only after 700 m of movement, delivered
		// on the main looper.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, ALARM_INTERVAL,
				ALERT_RADIUS, this, Looper.getMainLooper());

		AndroidPositionProviderCellAlarms.openStopStartCycles++;
	}

	private Location getBestLastLocation(Location cellLocation) {
		Location bestLocation = cellLocation;
		Location gpsLocation = null;

		try {
			gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// GPS wins if there is no network fix, or if it is more accurate and at most two
			// minutes older. Example: network fix at 1,000,000 ms with 500 m accuracy and GPS at
			// 900,000 ms with 20 m; 900,000 + 120,000 = 1,020,000 > 1,000,000, so GPS is chosen,
			// while a GPS fix at 870,000 would lose.
			if (gpsLocation != null && (bestLocation == null || (gpsLocation.getAccuracy() < bestLocation.getAccuracy() && gpsLocation.getTime() + MAX_GPS_FIX_AGE > bestLocation.getTime()))) bestLocation = gpsLocation;
		}
		catch(Exception e) {
			// On any failure reading GPS, the network fix passed in is returned unchanged, and the
			// failure is logged only at level 7.
			if (TraXLog.isLoggable(7)) {
				TraXLog.log(7, "[AndroidPositionProviderCellAlarms] handled (but unexpected) exception in getBestLocation:", e);
			}
		}

		return bestLocation;
	}

	private Location getBestLastLocation() {
		// The network last known location may be null, in which case a GPS fix is used if present.
		return getBestLastLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
	}

	@Override
	protected void doStopTrying() {
		this.active = false;

		// Undoes each registration made by doStartTrying in turn: listener, receiver, alarm, then
		// the PendingIntent itself.
		locationManager.removeUpdates(this);
		context.getApplicationContext().unregisterReceiver(intentReceiver);
		alarmManager.cancel(pendingIntent);
		pendingIntent.cancel();

		AndroidPositionProviderCellAlarms.openStopStartCycles--;
	}

	@Override
	public Runnable getPeriodicTask() {
		return null;
	}

	@Override
	public int getPeriodicity() {
		// Two hours in milliseconds, 7,200,000, while getPeriodicTask supplies no task.
		return WAKE_LOCK_POKE_PERIOD;
	}

	@Override
	public byte getType() {
		return 2;
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public boolean doIsHot(int age) {
		return true;
	}

	@Override
	public void onLocationChanged(Location location) {
		if(active && location != null) {
			// A fix from any source is replaced by the last GPS fix when that is better by
			// getBestLastLocation's rule.
			location = getBestLastLocation(location);

			if (location != null) {
				long now = System.currentTimeMillis();
				PositionUpdate positionUpdate = new PositionUpdate();

				// The timestamp is the delivery time, not the Location's own time; NaN components
				// become 0.
				positionUpdate.setTime(new java.util.Date(now));
				positionUpdate.setPosition(new Coord(
						Double.isNaN(location.getLatitude()) ? 0 : location.getLatitude(),
						Double.isNaN(location.getLongitude()) ? 0 : location.getLongitude(),
								Double.isNaN(location.getAltitude()) ? 0 : (float)location.getAltitude()));
				positionUpdate.setCoordinateReferenceSystemId((byte) 1);
				positionUpdate.setPositioningMethod((byte) 2);
				if (location.hasAccuracy()) {
					PositionUpdateFieldManager.setConfidenceMeters(positionUpdate, (int)location.getAccuracy());
				} else {
					// 300 m confidence when the source reports no accuracy; otherwise accuracy is
					// truncated to whole metres.
					PositionUpdateFieldManager.setConfidenceMeters(positionUpdate, 300);
				}
				newPositionFix(positionUpdate);
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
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

/*
 * Adapts Android GPS updates to the library's location listener. The constructor looks up the
 * system LocationManager and reports error code 9033 if GPS is off. startUpdates registers for GPS
 * fixes. Each Android fix is converted into a library Location with a validity bitmask and passed
 * to the internal provider registered for the context and then to the listener; when debugging is
 * on, it is also logged as a LocationFix2. stopUpdates drops the listener and the manager, after
 * which callbacks are ignored and startUpdates returns false.
 */
package zendelia;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.alvatec.common.NBIContext;

public final class GpsLocationProvider2 implements LocationListener, LocationUpdateSource {

	private com.alvatec.location.LocationListener listener = null;
	private LocationManager locationManager = null;
	private NBIContext context = null;
	
	/**
	 * With a null context or listener nothing is stored, so later calls do nothing and
	 * startUpdates returns false. The result of checkProviderEnabled is ignored here, which leaves
	 * the manager set so that startUpdates can check again once GPS is on.
	 */
	public GpsLocationProvider2(NBIContext context, com.alvatec.location.LocationListener listener) {
		if ( listener != null && context != null ) {
			this.context = context;
			this.listener = listener;
			checkProviderEnabled();
		}		
	}
	
	/**
	 * Returns false when the context's internal object is null, when no LocationManager is
	 * available, or when GPS is disabled, reporting 9033 in the last two cases; it stores the
	 * manager it finds, replacing any earlier one.
	 */
	private boolean checkProviderEnabled() {
		boolean result = true;
		ContextWrapper act = (ContextWrapper) context.getInternalObject();
		if (act == null) {
			result = false;
		} else {
            locationManager = (LocationManager) act.getContext().getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {            
	            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && listener != null) {
	                // provider disabled
	                listener.onLocationError(9033);
	                result = false;
	            }
            } else {
            	if (listener != null)
            		listener.onLocationError(9033);
            	result = false;
            }	                
		}                
		
		return result;
	}	
	
    /**
	 * Stops updates
	 */
  @Override
  public final boolean stopUpdates() {
    // Clearing the listener first makes onLocationChanged and the provider callbacks ignore any
    // fix that arrives later; returns true only if a manager was held and has now been released.
    listener = null;
    boolean result = false;
    if (locationManager != null) {
    	locationManager.removeUpdates(this);
    	if (Debug.enabled)
            EventLogger.logEvent("GPS stopped");
    	result = true;
    	locationManager = null;
      }
	  return result;
  }
  
    /**
	 * Starts updating the Location provider
	 * 
	 * @return boolean true if location updates are enabled, false otherwise
	 */
	@Override
	public final boolean startUpdates()
    {
		boolean result = false;
		if ( locationManager != null && listener != null) {
			try {
				if ( !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ) {
					listener.onLocationError(9033);
					result = false;
				} else {
					// Requests GPS fixes with a 1000 ms minimum interval and a 0 m minimum
					// distance, delivered to onLocationChanged.
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
					if (Debug.enabled)
						EventLogger.logEvent("GPS started");
					result = true;
				}
			} catch (Exception ex) {				
				if (listener != null)					
					listener.onLocationError(9001);
				result = false;
			}
		}	
		
		return result;
	}
	
	@Override
	public final void onLocationChanged(Location loc) {
		if ( listener != null && loc != null ) {
			//
			// Convert to an NBI location
			//
			com.alvatec.location.Location nbiLoc = new com.alvatec.location.Location();
			if ( loc != null && nbiLoc != null ) {
				nbiLoc.setLatitude(loc.getLatitude());
				nbiLoc.setLongitude(loc.getLongitude());
				// latitude and longitude are valid
				int valid = 3;
				// This check must stay first because it assigns 131 (the lat/lon bits 3 plus 128
				// for accuracy) instead of OR-ing. The later checks add 4, 8, 0x10, 0x20 and 0x40
				// for altitude, heading, speed, time and satellites, so a fix with accuracy and
				// altitude gets 135.
				if ( loc.hasAccuracy() ) {
					nbiLoc.setAccuracy((int)loc.getAccuracy());
					valid = 131;
				}
				if ( loc.hasAltitude() ) {
					nbiLoc.setAltitude((int)loc.getAltitude());
					valid |= 4;
				}
				if ( loc.hasBearing() ) {
					nbiLoc.setHeading((int) loc.getBearing());
					valid |= 8;
				}
				if ( loc.hasSpeed() ) {
					nbiLoc.setHorizontalVelocity(loc.getSpeed());				
					valid |= 0x10;
				}
				// A time of 1000000000000 ms becomes 1000000000 s minus 315964800, giving
				// 684035200.
				if ( loc.getTime() > 0 ) {
					// seconds between the Unix and GPS epochs
					long gpsTime = (loc.getTime() / 1000) - 315964800;
					nbiLoc.setGpsTime(gpsTime);				
					valid |= 0x20;
				}
				// The satellite count comes from the provider registered for this context, which
				// also receives the converted location before the listener does.
				LocationProvider2 internal = LocationRegistry.getProvider(context);
				if ( internal != null ) {
					nbiLoc.setNumberOfSatellites(internal.getMaxSatellites());
					valid |= 0x40;
				}
				nbiLoc.setValid(valid);			
				if ( internal != null )
					internal.onLocationChanged(nbiLoc);
			}
			listener.locationUpdated(nbiLoc);
	
			LocationFix2 fix = new LocationFix2();
			fix.clear();

			// The fix is filled only when both coordinates are in range and neither is exactly
			// zero, so latitude 0 on the equator leaves it cleared; the fix is used only for debug
			// logging.
			boolean validLocation = true;

			if (loc == null) {
				validLocation = false;
			} else {
				double latitude = loc.getLatitude();
				double longitude = loc.getLongitude();
				if (latitude == 0 || longitude == 0)
					validLocation = false;
				if (latitude > 90.0 || latitude < -90.0)
					validLocation = false;
				if (longitude > 180.0 || longitude < -180.0)
					validLocation = false;
			}
			if (validLocation) {				
				if (loc != null && fix != null) {
					fix.setLatitude(loc.getLatitude());
					fix.setLongitude(loc.getLongitude());
					if (loc.hasAltitude())
						fix.setSequence((int) loc.getAltitude());
					if (loc.hasBearing())
						fix.setHeading((int) loc.getBearing());
					if (loc.hasSpeed())
						fix.setSpeed(loc.getSpeed());
					// This applies the same epoch shift as the NBI location, truncated to int
					// seconds.
					if (loc.getTime() > 0)
						fix.setTime((int) (loc.getTime() / 1000)
								- 315964800L);
					if (loc.hasAccuracy())
						fix.setVerticalAccuracy((int) loc.getAccuracy());
				}
			}  
            if (Debug.enabled)
                EventLogger.logGpsFix(fix);
		}
	}

	@Override
	public final void onProviderDisabled(String provider) {
		// Only losing the GPS provider stops updates; state changes of other providers are
		// ignored.
		if ( listener != null && LocationManager.GPS_PROVIDER.equals(provider) ) {
			stopUpdates();
		}
	}

	@Override
	public final void onProviderEnabled(String provider) {
		// Fetches the manager again and reports 9033 if GPS is still off; after stopUpdates the
		// null listener skips this.
		if ( listener != null ) {
			checkProviderEnabled();
		}
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) { }
}

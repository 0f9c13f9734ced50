/*
 * Requests a location fix by first trying a recent cached location and otherwise registering a
 * network request and a route request through LocationRegistry. isReady() drives that sequence and
 * reports whether a request is under way. A Timer running the inner TimeoutTask sets timedOut2 and
 * posts fixFoundTask to the main thread if a location has already arrived. cancel() stops that
 * timer before the base class cancels.
 */
package zendelia;

import android.net.wifi.WifiManager;

import com.alvatec.common.NBIContext;
import com.alvatec.location.LocationListener;

import java.util.Timer;
import java.util.TimerTask;

public final class LocationFinder extends LocationRequestBase
{
    // Timer task to handle enforcing of timeout.
    public final class TimeoutTask extends TimerTask
    {
        private LocationFinder owner;

        // Called when the timer runs out: cancel the timer, mark the request
        // as timed out and forward a location that has already arrived.
        @Override
        public final void run()
        {
            owner.cancelTimeout();
            owner.timedOut2 = true;

            if (owner.lastLocation != null) {
                MainThreadPoster mtPoster = MainThreadPoster.getInstance();
                if (mtPoster != null) {
                    mtPoster.post(owner.fixFoundTask);
                }
            }
        }

        public TimeoutTask()
        {
            super();
            owner = LocationFinder.this;
        }
    }


  public LocationFinder(NBIContext navigatorcontext, LocationListener locationlistener)
  {
    super(navigatorcontext, locationlistener);
    pollTimer = null;
    timeoutTimer = null;
    timedOut2 = false;
    gpsListener = new FixLocationListener(this);
    networkListener = new CachedLocationListener(this);
    // The overall timeout is the larger of the two configured timeouts.
    timeoutDelay = (long)( getTimeoutA() > getTimeoutE() ? getTimeoutA() :  getTimeoutE());
  }

  /**
   * Succeeds only when both requests were created; any exception while creating them yields false.
   */
  private boolean registerListeners()
  {
    boolean registered = false;
    try
    {
      routeRequest  = LocationRegistry.createRouteRequest(context, gpsListener);
      locationRequest= LocationRegistry.createLocationRequest(context, networkListener);

      if(locationRequest != null && routeRequest != null)
        registered = true;
    }
    // a failed registration is reported as false
    catch(Exception e) { }
    return registered;
  }

  private void cancelTimeout()
  {
    if(timeoutTimer != null)
    {
      timeoutTimer.cancel();
      timeoutTimer = null;
    }
  }

  @Override
  public final boolean isReady()
  {

    boolean ready = true;
    boolean useCachedLocation = tryCachedLocation(getTimeoutC());

    //check for a recent enough cached location
    if(useCachedLocation)
      ready = true;
    else
    {
      // Reached only when no cached location is recent enough; a failed registration makes
      // isReady() return false.
      useCachedLocation = registerListeners();
      if(useCachedLocation)
      {
        // Location sources are registered; start the timeout and the requests.
        startTimeout();
        WifiStateProvider wifistateprovider = LocationRegistry.getWifiProvider(context);


        boolean networkStarted = false;

        if(wifistateprovider == null)
          networkStarted = false;
        else
        {
          // While wifi is still enabling, isWifiEnabled() is queried before the network request
          // starts; a null provider leaves networkStarted false.
          if (wifistateprovider.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
              wifistateprovider.isWifiEnabled();
          }
          networkStarted = locationRequest.start();
        }

        boolean gpsStarted = false;
        // timedOut2 is cleared only when the route request starts on an existing fix; that timer
        // then replaces any held in timeoutTimer and fires after getTimeoutE() milliseconds.
        // Without a fix, only updates are requested.
        timedOut2 = true;
        LocationProvider2 locationprovider2 = LocationRegistry.getLocationProvider(context);
        if(locationprovider2 == null) {
          gpsStarted = false;
        } else if(routeRequest== null) {
          gpsStarted = false;
        } else if(locationprovider2.hasFix()) {
          timedOut2 = false;
          gpsStarted = routeRequest.start();
          cancelTimeout();
          timeoutTimer = new Timer();
          timeoutTimer.schedule(new TimeoutTask(), getTimeoutE());
        } else {
          locationprovider2.requestUpdates();
          gpsStarted = false;
        }
        // Error 9030 is reported only when neither request started; one running request is enough
        // for true.
        if(!gpsStarted && !networkStarted)
        {
          if(listener != null)
            listener.onLocationError(9030);
          ready = false;
        }
      } else {
        ready = useCachedLocation;
      }
    }
    return ready;
  }

  @Override
  public final boolean cancel()
  {
    // Stopping the timer first means no further TimeoutTask run is scheduled once the base request
    // is cancelled.
    cancelTimeout();
    return super.cancel();
  }

  boolean timedOut2;
  private Timer pollTimer;
  private Timer timeoutTimer;
  private LocationListener gpsListener;
  private LocationListener networkListener;
}

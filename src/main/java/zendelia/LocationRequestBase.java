/*
 * Holds the shared state of a location request: the listener, two update sources, the last
 * location and the timeout flags. A Timer timeout posts fixFoundTask or fixMissingTask to
 * MainThreadPoster, depending on whether a location has arrived. tryCachedLocation can post
 * fixFoundTask at once from LocationCache. Repeating requests schedule their next run through
 * completeRequest. cancel stops the timers and sources and drops the listener, after which
 * deliverLocation does nothing.
 */
package zendelia;

import com.alvatec.common.NBIContext;
import com.alvatec.location.Location;
import com.alvatec.location.LocationConfig;
import com.alvatec.location.LocationListener;
import com.alvatec.location.LocationProvider;

import java.util.Timer;
import java.util.TimerTask;

public abstract class LocationRequestBase
{
   protected LocationUpdateSource routeRequest = null;
   protected LocationUpdateSource locationRequest = null;
   protected LocationListener listener = null;
   protected Location lastLocation = null;

   protected NBIContext context = null;
   protected long lastFixTime = 0;
   protected boolean repeating = false;
   private LocationListener secondaryListener = null;

   protected boolean timedOut = false;
   protected boolean locationUnavailable = false;

   protected long timeoutDelay = 0;

   protected boolean cancelled;

   protected static int mapErrorCode(int nativeErrorCode)
   {
      int i = nativeErrorCode;
      switch (nativeErrorCode)
      {
         case 9030:
            i = 9030;
            break;
         case 4003:
            i = 4003;
            break;
      }
      return i;
   }

   /**
    * Falls back to a newly created LocationConfig when there is no provider, when it returns no
    * config, or when anything throws.
    */
   private static NativeLocationConfig getProviderConfig()
   {
      NavLocationProvider provider = null;
      NativeLocationConfig config = null;
      
      try
      {
         provider = (NavLocationProvider) LocationProvider.getInstance(null, null);
         if (provider != null)
         {
            config = provider.getConfig();
         }
      }
      catch (Exception e)
      {
      }
      
      if (config == null)
         config = (NativeLocationConfig) LocationConfig.createLocationConfig();

      return config;
   }

   public LocationRequestBase(NBIContext context, LocationListener listener)
   {
      // With a null context or listener both fields stay null, and deliverLocation then ignores
      // every location.
      if(context==null || listener==null) return;

      this.context = context;
      this.listener = listener;
   }

   public final LocationListener getSecondaryListener()
   {
      return secondaryListener;
   }

   public final int getTimeoutA()
   {
      getProviderConfig();
      return 30000;
   }

   public final int getTimeoutB()
   {
      getProviderConfig();
      return 15000;
   }

   public final int getTimeoutC()
   {
      getProviderConfig();
      return 2000;
   }

   public final int getTimeoutD()
   {
      getProviderConfig();
      return 1000;
   }

   public final int getTimeoutE()
   {
      getProviderConfig();
      return 8000;
   }

   public final int getTimeoutF()
   {
      getProviderConfig();
      return 120000;
   }

   public final int getTimeoutG()
   {
      getProviderConfig();
      return 15000;
   }

   public final int getTimeoutH()
   {
      getProviderConfig();
      return 15000;
   }

   public final void setSecondaryListener(LocationListener listener)
   {
      this.secondaryListener = listener;
   }

   public abstract boolean isReady();

   /**
    * Replaces the code with 2000 after a timeout and with 9033 when no location was found, and
    * 9033 wins when both apply. The listener is told and the request cancelled only when both
    * flags are set; otherwise the call has no effect.
    */
   public final void notifyError(int errorCode)
   {
      if (timedOut)
      {
         errorCode = 2000;
      }
      if (locationUnavailable)
      {
         errorCode = 9033;
      }
      if (timedOut && locationUnavailable)
      {
         stopTimeout();
         if (listener != null)
            listener.onLocationError(errorCode);
         cancel();
      }
   }

   /**
    * Cancels the location source only while it is active, aborts the route source, and clears both
    * with the listener, so later deliveries and a repeating completeRequest do nothing. Always
    * returns true.
    */
   public boolean cancel()
   {
      stopTimeout();
      cancelled = true;
      if (locationRequest != null && locationRequest.isActive())
      {
         locationRequest.cancel();
      }
      locationRequest = null;
      if (routeRequest != null)
      {
         routeRequest.abort();
      }
      routeRequest = null;

      listener = null;
      return true;
   }

   public final void deliverLocation(Location aLocation)
   {
      if (aLocation == null || listener == null)
         return;

      listener.locationUpdated(aLocation);
   }

   @Override
   protected void finalize()
   {
      listener = null;
      this.cancel();
   }

   protected final Runnable fixFoundTask = new LocationUpdateTask(this);

   protected final Runnable fixMissingTask = new FixMissingTask(this);

   /**
    * Overwrites lastLocation with the cached location even when it is not used. Returns true after
    * posting fixFoundTask only when the cached fix time is earlier than time, a location exists
    * and the poster is available.
    */
   protected final boolean tryCachedLocation(long time)
   {
      CachedFix cached = LocationCache.find(context);

      if (cached != null)
      {
         lastLocation = cached.getLastLocation();
         if (cached.getLastFixTime() < time && lastLocation != null)
         {
            MainThreadPoster queue = MainThreadPoster.getInstance();
            if (queue != null)
            {
               queue.post(fixFoundTask);
               return true;
            }
         }
      }
      return false;
   }

   private Timer timer = null;

   /**
    * A new Timer is made on each call because a cancelled java.util.Timer cannot schedule again;
    * it fires once after timeoutDelay ms.
    */
   protected final void startTimeout()
   {
      stopTimeout();
      timer = new Timer();
      timer.schedule(new LocationTimeoutTask(), timeoutDelay);
   }

   protected final void stopTimeout()
   {
      if (timer != null)
      {
         timer.cancel();
         timer = null;
      }
   }

   public final class LocationTimeoutTask extends TimerTask
   {
      private LocationRequestBase owner;

      public LocationTimeoutTask()
      {
         owner = LocationRequestBase.this;
      }

      /**
       * Called when the timeout expires.
       */
      @Override
      public final void run()
      {
         owner.stopTimeout();
         //report fix found or missing on the task queue
         MainThreadPoster task_queue = MainThreadPoster.getInstance();
         // No location by the deadline sets locationUnavailable, which notifyError turns into code
         // 9033.
         if (owner.lastLocation == null)
         {
            owner.locationUnavailable = true;
            if (task_queue != null)
               task_queue.post(owner.fixMissingTask);
         }
         else
         {
            if (task_queue != null)
               task_queue.post(owner.fixFoundTask);
         }
         if (!owner.repeating)
         {
            this.cancel();// cancel Timer task after the first try
         }
      }
   }

   // Continuous requests: a first (GPS) source whose fixes restart the second (network) one, and
   // a run that repeats after each fix or error.

   /** Set while the second source has given the latest fix. */
   protected boolean secondaryActive = false;
   protected int errorCode = 0;
   protected final Runnable errorNotifier = new ErrorNotifier(this);
   private Timer retryTimer = null;

   final void stopTimeoutTimer()
   {
      stopTimeout();
   }

   final void stopRetryTimer()
   {
      if (retryTimer != null)
      {
         retryTimer.cancel();
         retryTimer = null;
      }
   }

   /** A repeating request runs again after a pause; any other is done. */
   final void completeRequest()
   {
      // Cancels any pending retry first, so at most one next run is scheduled.
      stopRetryTimer();
      if (repeating && !cancelled)
      {
         // The next run waits getTimeoutD() ms (1 000) and is posted to the main thread through
         // TaskRunner.
         retryTimer = new Timer();
         retryTimer.schedule(new TimerTask()
         {
            public void run()
            {
               MainThreadPoster.getInstance().post(new TaskRunner(LocationRequestBase.this));
            }
         }, getTimeoutD());
      }
   }

   /** Stops both sources until the next run. */
   final void releaseProviders()
   {
      if (locationRequest != null)
         locationRequest.abort();
      if (routeRequest != null)
         routeRequest.abort();
   }

   /**
    * Calls the subclass's isReady unless the request was cancelled, discarding its result.
    */
   final void runRequest()
   {
      if (!cancelled)
         isReady();
   }
}

/*
 * Location provider that keeps two lists of LocationRequestBase objects, one-shot and continuous,
 * each holding the caller's listener as its secondary listener. getOneFix picks a request class by
 * fix type and queues it; startReceivingFixes queues a PassiveLocationRequest. Engine events
 * arriving through locationUpdated, onLocationError and providerStateChanged are fanned out to
 * those listeners. One-shot requests are dropped after their first fix or error, while continuous
 * ones stay until cancelGetLocation or stopReceivingFixes removes them. The active flag gates
 * these callbacks; stop, forceStop and onDestroy clear it and tear down the engine and network
 * manager, and reinitialize rebuilds them. When the configuration asks for Wi-Fi probe collection,
 * qualifying fixes are also recorded for analytics.
 */
package zendelia;

import com.alvatec.common.NBIContext;
import com.alvatec.location.Location;
import com.alvatec.location.LocationConfig;
import com.alvatec.location.LocationException;
import com.alvatec.location.LocationListener;
import com.alvatec.location.LocationProvider;

import java.util.Vector;

/**
 * NavLocationProvider - location provider that serves one-shot and continuous
 * fix requests.
 */

public final class NavLocationProvider extends LocationProvider implements LocationListener {
    /**
     * Created through LocationRegistry; forceStop and onDestroy destroy it and set it to null, and
     * reinitialize creates it again.
     */
    private LocationProvider2 locationEngine = null;
    private LocationCallback networkManager = null;
    /**
     * While false, startReceivingFixes and the three engine callbacks return at once. Only
     * reinitialize sets it back to true.
     */
    private boolean active = true;
    /**
     * Raw state value: 1 while constructing or reinitializing, 3 once ready, 2 after stop or
     * forceStop. providerStateChanged can overwrite it with any value the engine reports.
     */
    private int state = 0;
    private NBIContext context;
    private LocationSettings providerConfig = null;
    /**
     * Requests that get only the next fix or error; onDestroy sets this to null.
     */
    private Vector oneShotRequests = null;
    /**
     * Requests that keep getting fixes until cancelled. Only startReceivingFixes adds to it, so
     * every element is a PassiveLocationRequest, which getState relies on.
     */
    private Vector continuousRequests = null;
    /**
     * Time in ms of the last analytics thread launch; starting at 0 makes the first qualifying fix
     * launch one.
     */
    private long lastWifiUploadTime = 0;

    public NavLocationProvider(NBIContext ctx, LocationConfig config) {
        state = 1;
        this.context = ctx;

        if (config != null) {
            // A supplied config must be a LocationSettings, or the cast throws ClassCastException.
            // With none, a default from createLocationConfig is used.
            providerConfig = (LocationSettings) config;
        } else {
            providerConfig = (LocationSettings) LocationConfig.createLocationConfig();
        }

        // Exceptions while creating the engine or network manager are caught inside; the boolean
        // result is not checked here, so either may remain null.
        initializeComponents();

        ContextWrapper internalContext = (ContextWrapper) ctx.getInternalObject();

        // Registration is skipped when the context has no internal ContextWrapper.
        if (internalContext != null) {
            internalContext.registerProvider(this);
        }

        if (providerConfig != null && providerConfig.isWarmUpFix() == true && locationEngine != null) {
            // warm up the engine
            locationEngine.requestUpdates();
        }

        // State moves from 1 to 3 only after setup and the optional warm-up call.
        state = 3;
    }

    private boolean initializeComponents() {
        boolean bSucceed = true;
        try {
            // The lists are created only when null, so a call from reinitialize keeps pending
            // requests. The engine and network manager are always replaced.
            if (oneShotRequests == null) {
                oneShotRequests = new Vector();
            }

            if (continuousRequests == null) {
                continuousRequests = new Vector();
            }

            // An exception from createEngine skips the network manager assignment and makes the
            // method return false.
            locationEngine = LocationRegistry.createEngine(context);
            networkManager = LocationRegistry.createNetworkManager(context);
        } catch (Exception e) {
            bSucceed = false;
        }
        return bSucceed;
    }

    private void cancelAllRequests() {
        // Each pass removes the head request. A request without a listener is removed and
        // cancelled directly; otherwise cancelGetLocation removes every request, in both lists,
        // that shares that listener.
        while (oneShotRequests != null && oneShotRequests.size() > 0) {
            LocationRequestBase request = (LocationRequestBase) oneShotRequests.firstElement();
            if (request != null) {
                LocationListener listener = request.getSecondaryListener();
                if (listener == null) {
                    oneShotRequests.removeElement(request);
                    request.cancel();
                    continue;
                }
                try {
                    this.cancelGetLocation(listener);
                } catch (LocationException e) {
                    e.printStackTrace();
                }
            }
        }

        // Continuous requests are removed only through cancelGetLocation on their listener.
        while (continuousRequests != null && continuousRequests.size() > 0) {
            LocationRequestBase request = (LocationRequestBase) continuousRequests.firstElement();
            if (request != null) {
                LocationListener listener = request.getSecondaryListener();
                try {
                    this.cancelGetLocation(listener);
                } catch (LocationException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public final void cancelGetLocation(LocationListener api) throws LocationException {
        // A null listener is rejected with LocationException 2000.
        if (api == null) {
            throw new LocationException(2000);
        }

        if (oneShotRequests != null) {
            // Walking backwards keeps indexes valid while matches are removed. Matching is by
            // identity (==), so a listener registered several times loses all its requests in one
            // call.
            for (int i = oneShotRequests.size() - 1; i >= 0; i--) {
                LocationRequestBase request = (LocationRequestBase) oneShotRequests.elementAt(i);
                if (request != null && api == request.getSecondaryListener()) {
                    oneShotRequests.removeElement(request);
                    request.cancel();
                }
            }
        }

        if (continuousRequests != null) {
            for (int i = continuousRequests.size() - 1; i >= 0; i--) {
                LocationRequestBase request = (LocationRequestBase) continuousRequests.elementAt(i);
                if (request != null && api == request.getSecondaryListener()) {
                    continuousRequests.removeElement(request);
                    request.cancel();
                }
            }
        }
    }

    /**
     * Stops the location provider.
     */
    @Override
    public final void stop() {
        // Requests are cancelled before active is cleared and the network manager stopped;
        // onDestroy then destroys the engine and sets the lists to null.
        cancelAllRequests();

        active = false;

        if (networkManager != null) {
            networkManager.stop();
        }

        state = 2;

        onDestroy();
    }

    /**
     * Forcefully stop the location provider.
     */
    @Override
    public final void forceStop() {
        try {
            // active is cleared first so engine callbacks during teardown are ignored. Unlike
            // stop, this keeps the list objects and skips onDestroy; any exception is printed, not
            // thrown.
            active = false;

            if (networkManager != null) {
                networkManager.stop();
            }

            cancelAllRequests();

            if (locationEngine != null) {
                locationEngine.destroy();
            }

            locationEngine = null;
            state = 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public final int getApiLevel() {
        // Always reports API level 1.
        return 1;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public final void getOneFix(LocationListener api, int type) throws LocationException {
        // The lists are null only after onDestroy, when active is also false, so the
        // onLocationError call returns at once and the listener hears nothing.
        if (oneShotRequests == null) {
            onLocationError(2000);
        } else if (type == -1) {
            // Types -1 and -2 build LocationProvider3 or LocationTracker objects around the
            // listener. They are not queued, so cancelGetLocation and this provider's callbacks
            // never reach them.
            new LocationProvider3(context, api).isReady();
        } else if (type == -2) {
            new LocationTracker(context, api).isReady();
        } else {
            LocationRequestBase request;
            // Type 0 builds a NetworkLocationProvider, type 2 a GpsLocationProvider, and any other
            // value a LocationFinder. Each is built with this provider and gets the caller's
            // listener as secondary.
            if (type == 0) {
                request = new NetworkLocationProvider(context, this);
                request.setSecondaryListener(api);
            } else if (type == 2) {
                request = new GpsLocationProvider(context, this);
                request.setSecondaryListener(api);
            } else {
                request = new LocationFinder(context, this);
                request.setSecondaryListener(api);
            }

            oneShotRequests.addElement(request);
            // The request stays queued even when isReady fails. The resulting
            // onLocationError(9030) then notifies and removes every one-shot request, including
            // ones queued earlier.
            if (!request.isReady()) {
                onLocationError(9030);
            }
        }

    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public final void startReceivingFixes(LocationListener api) throws LocationException {
        // An inactive provider ignores the call silently, while a null listener throws.
        if (!active) {
            return;
        }
        if (api == null) {
            throw new LocationException(2000);
        }

        LocationRequestBase request = new PassiveLocationRequest(context, this);
        request.setSecondaryListener(api);

        if (continuousRequests != null && !continuousRequests.contains(request)) {
            continuousRequests.addElement(request);
            if (!request.isReady()) {
                onLocationError(9030);
            }
        }

    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public final int getState() {
        int retState = state;

        // Only in state 3, and only when at least one continuous request exists, is the value
        // refined from the first request: 5 if it is available, 4 if not.
        if (state == 3 && continuousRequests.size() > 0) {
            //Check for continuous request.
            PassiveLocationRequest request = (PassiveLocationRequest) continuousRequests.elementAt(0);

            if (request.isAvailable()) {
                retState = 5;
            } else {
                retState = 4;
            }
        }

        return retState;
    }

    /**
     * reinitialize - Reinitializes the location provider.
     *
     * @param c The application's context
     */
    public final void reinitialize(NBIContext c) {
        state = 1;
        // The context is replaced only when it is not equal to the current one.
        if (!this.context.equals(c)) {
            this.context = c;
        }
        initializeComponents();

        locationEngine = LocationRegistry.createEngine(context);
        networkManager = LocationRegistry.createNetworkManager(context);

        ContextWrapper internalContext = (ContextWrapper) c.getInternalObject();

        if (internalContext != null) {
            internalContext.registerProvider(this);
        }

        // Warm-up runs on the newly created engine, as in the constructor.
        if (providerConfig != null && providerConfig.isWarmUpFix() == true && locationEngine != null) {
            // warm up the engine
            locationEngine.requestUpdates();
        }

        // active is restored only after the components are rebuilt, so callbacks during setup are
        // still ignored.
        active = true;
        state = 3;
    }

    public final LocationSettings getConfig() {
        return providerConfig;
    }

    /**
     * locationUpdated - Called when a location fix is available from the engine.
     *
     * @param target The location fix
     */
    @Override
    public final void locationUpdated(Location target) {
        if (!active) {
            return;
        }

        // listeners get a copy of the fix
        Location srcLoc = new Location(target);

        if (oneShotRequests != null) {
            // One-shot requests are served from the head; each is removed and cancelled after its
            // listener is notified. A request without a listener stops the loop and stays queued,
            // along with the ones after it, until the next fix.
            while (oneShotRequests.size() > 0) {
                LocationRequestBase request = (LocationRequestBase) oneShotRequests.firstElement();
                if (request != null) {
                    LocationListener listener = request.getSecondaryListener();
                    if (listener != null) {
                        listener.locationUpdated(srcLoc);
                        oneShotRequests.removeElement(request);

                        request.cancel();
                    } else {
                        break;
                    }
                }
            }
        }

        if (continuousRequests != null) {
            // Every continuous listener gets the same copy of the fix and stays registered.
            for (int i = 0; i < continuousRequests.size(); i++) {
                LocationRequestBase request = (LocationRequestBase) continuousRequests.elementAt(i);
                if (request != null) {
                    LocationListener listener = request.getSecondaryListener();
                    if (listener != null) {
                        listener.locationUpdated(srcLoc);
                    }
                }
            }
        }

        if (providerConfig != null && providerConfig.getCollectWiFiProbes() == true) {
            // Analytics runs only when Wi-Fi probe collection is enabled and bit 4 of getValid()
            // is set.
            if ((target.getValid() & 4) > 0) {

                // Fields are copied from target one by one, each guarded by its own bit in the
                // valid mask: 8 for heading, 0x10 for speed, 0x20 for GPS time and 0x80 for
                // accuracy. Altitude is stored as the sequence and GPS time is truncated to int.
                LocationFix2 fix = new LocationFix2();

                if (target != null && fix != null) {
                    int valid = target.getValid();
                    if ((valid & 4) > 0) {
                        fix.setLatitude(target.getLatitude());
                        if ((valid & 4) > 0) {
                            fix.setLongitude(target.getLongitude());

                            if ((valid & 4) > 0) {
                                fix.setSequence((int) target.getAltitude());
                            }

                            if ((valid & 8) > 0) {
                                fix.setHeading(target.getHeading());
                            }

                            if ((valid & 0x10) > 0) {
                                fix.setSpeed(target.getHorizontalVelocity());
                            }

                            if ((valid & 0x20) > 0) {
                                fix.setTime((int) target.getGpsTime());
                            }

                            if ((valid & 0x80) > 0) {
                                fix.resetClimbRate(0);
                                fix.resetTurnRate(0);
                                fix.setVerticalAccuracy(target.getAccuracy());
                            }
                        }
                    }
                }

                AnalyticsEvents.recordGpsFix(fix);

                long curtm = System.currentTimeMillis();
                // Limits the thread to one launch per 60 000 ms. With the last launch at 0, a fix
                // at 45 000 launches nothing, and one at 60 000 launches a thread and resets the
                // time.
                if (curtm - lastWifiUploadTime >= 60 * 1000) {
                    // at most once a minute
                    new Thread(new Runnable() {
                        @Override
                        public final void run() {
                            AnalyticsEvents.isEnabled();
                        }
                    }).start();
                    lastWifiUploadTime = System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * onDestroy.
     * Destroys the location provider.
     */
    @Override
    public final void onDestroy() {
        try {
            // Clearing active first makes engine callbacks during teardown return early, before
            // the lists become null.
            active = false;
            //remove the event listeners.
            cancelAllRequests();

            // After this, getOneFix sees null lists. The engine callbacks do not check for null
            // and rely on active being false.
            oneShotRequests = null;
            continuousRequests = null;

            if (locationEngine != null) {
                locationEngine.destroy();
            }
            locationEngine = null;

            if (networkManager != null) {
                networkManager.destroy();
            }
            networkManager = null;

            // The superclass is torn down last. Any exception on the way is printed and not
            // rethrown, so later steps may be skipped.
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onLocationError - Called when any error occurs during the fix acquisition.
     *
     * @param errorCode The error that occured in the engine
     */
    @Override
    public final void onLocationError(int errorCode) {
        if (!active) {
            return;
        }

        // Every one-shot request is removed after an error, with or without a listener; unlike in
        // locationUpdated, none is cancelled.
        while (oneShotRequests.size() > 0) {
            LocationRequestBase request = (LocationRequestBase) oneShotRequests.firstElement();
            if (request != null) {
                LocationListener listener = request.getSecondaryListener();
                if (listener != null) {
                    listener.onLocationError(errorCode);
                    oneShotRequests.removeElement(request);
                } else {
                    oneShotRequests.removeElement(request);
                }
            }
        }

        // Continuous listeners are told of the error and stay registered.
        for (int i = 0; i < continuousRequests.size(); i++) {
            LocationRequestBase request = (LocationRequestBase) continuousRequests.elementAt(i);
            if (request != null) {
                LocationListener listener = request.getSecondaryListener();
                if (listener != null) {
                    listener.onLocationError(errorCode);
                }
            }
        }

    }

    @Override
    public final void onLowMemory() {
    }

    /**
     * providerStateChanged.
     * Receive the state change of the provider.
     *
     * @param newState The new state of the location provider.
     */
    @Override
    public final void providerStateChanged(int newState) {
        if (!active) {
            return;
        }
        // The new state is stored before listeners are notified, so getState reports it to them
        // unless it equals 3.
        state = newState;

        // A one-shot request without a listener ends this pass, so the requests after it are not
        // told of the change.
        for (int i = 0; i < oneShotRequests.size(); i++) {
            LocationRequestBase request = (LocationRequestBase) oneShotRequests.elementAt(i);
            if (request != null) {
                LocationListener listener = request.getSecondaryListener();
                if (listener != null) {
                    listener.providerStateChanged(newState);
                } else {
                    break;
                }
            }
        }

        for (int i = 0; i < continuousRequests.size(); i++) {
            LocationRequestBase request = (LocationRequestBase) continuousRequests.elementAt(i);
            if (request != null) {
                LocationListener listener = request.getSecondaryListener();
                if (listener != null) {
                    listener.providerStateChanged(newState);
                }
            }
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public final void stopReceivingFixes(LocationListener api) throws LocationException {
        // A null listener is ignored here, whereas cancelGetLocation throws for it.
        if (api != null) {
            this.cancelGetLocation(api);
        }
    }

}

/*
 * Keeps one GPS engine per context in a static table, guarded by the class lock, and hands out
 * cell, Wi-Fi and location-request sources under several names that lead to a few factories. The
 * GPS and route request names all build a new GpsLocationProvider2; the network names all build a
 * NetworkLocationProvider2 whose request is already running; cell and Wi-Fi lookups go to
 * per-context instances of CellInfoManager and WifiScanner.
 */
package zendelia;

import com.alvatec.common.NBIContext;
import com.alvatec.location.LocationListener;

import java.util.Hashtable;

/**
 * Makes and finds the parts of location finding for an SDK context: its GPS engine, its cell
 * network manager, the Wi-Fi scanner, and the GPS and network sources that location requests run.
 */
public final class LocationRegistry {

    /**
     * Keyed by context object; createEngine replaces entries and nothing here removes them, so an
     * engine stays reachable as long as its context key does.
     */
    private static Hashtable engines = new Hashtable();

    private LocationRegistry() {
    }

    public static synchronized LocationProvider2 createEngine(NBIContext context) {
        LocationEngine engine = (LocationEngine) engines.get(context);
        // The old engine is destroyed before replacement, stopping its GPS updates and status
        // listener, so only the new engine stays registered and running.
        if (engine != null) {
            engine.destroy();
        }
        engine = new LocationEngine(context);
        engines.put(context, engine);
        return engine;
    }

    /** The context's GPS engine; null before the location provider made it. */
    public static synchronized LocationProvider2 getProvider(NBIContext context) {
        // A null context gives null instead of reaching Hashtable.get, which throws
        // NullPointerException on a null key.
        return context == null ? null : (LocationProvider2) engines.get(context);
    }

    public static LocationProvider2 getGpsProvider(NBIContext context) {
        // The same table lookup as getProvider, under another name.
        return getProvider(context);
    }

    public static LocationProvider2 getLocationProvider(NBIContext context) {
        return getProvider(context);
    }

    public static LocationCallback createNetworkManager(NBIContext context) {
        return CellInfoManager.getInstance(context);
    }

    public static LocationCallback getCallback(NBIContext context) {
        return CellInfoManager.getInstance(context);
    }

    /** The phone's cell information, or null when the phone has none. */
    public static CellInfoSource getNetworkProvider(NBIContext context) {
        // Two calls on one context reach the same CellInfoManager.getInstance lookup as
        // createNetworkManager and getCallback.
        return CellInfoManager.getInstance(context).getProvider();
    }

    public static WifiStateProvider getWifiProvider(NBIContext context) {
        return WifiScanner.getInstance(context);
    }

    public static WifiStateProvider getWifiStateProvider(NBIContext context) {
        return WifiScanner.getInstance(context);
    }

    /** A GPS source reporting to the listener. */
    public static LocationUpdateSource createGpsRequest(NBIContext context, LocationListener listener) {
        // Each call returns a new source; nothing here starts or records it, so the caller owns
        // it.
        return new GpsLocationProvider2(context, listener);
    }

    public static LocationUpdateSource createRouteRequest(NBIContext context, LocationListener listener) {
        return createGpsRequest(context, listener);
    }

    public static LocationUpdateSource registerGps(NBIContext context, LocationListener listener) {
        return createGpsRequest(context, listener);
    }

    /** A network source (the cell and Wi-Fi networks, located by the server) reporting to the listener. */
    public static LocationUpdateSource createNetworkRequest(NBIContext context, LocationListener listener) {
        NetworkLocationProvider2 source = new NetworkLocationProvider2();
        // Unlike the GPS factory, this source has its request started before it is returned.
        source.requestLocation(context, listener);
        return source;
    }

    public static LocationUpdateSource createLocationRequest(NBIContext context, LocationListener listener) {
        return createNetworkRequest(context, listener);
    }

    public static LocationUpdateSource registerNetwork(NBIContext context, LocationListener listener) {
        return createNetworkRequest(context, listener);
    }

    public static LocationUpdateSource createRequest(NBIContext context, LocationListener listener) {
        return createNetworkRequest(context, listener);
    }
}

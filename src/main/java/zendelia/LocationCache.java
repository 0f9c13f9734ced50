/*
 * Looks up a context's GPS engine and copies its last location and fix time into a CachedFix, or
 * gives null.
 */
package zendelia;

import com.alvatec.common.NBIContext;

/**
 * Finds the last fix a context's GPS engine got.
 */
public class LocationCache {

    /** Null when the engine has no fix. */
    public static CachedFix find(NBIContext context) {
        LocationProvider2 engine = LocationRegistry.getProvider(context);
        // A context with no engine yet is treated like an engine without a fix.
        if (engine == null || !engine.hasFix()) {
            return null;
        }
        return new CachedFix(engine.getLastLocation(), engine.getLastFixTime());
    }
}

/*
 * Abstract settings that a location provider reads; the factory hands out the engine's
 * LocationSettings as the concrete type.
 */
package com.alvatec.location;

import zendelia.LocationSettings;

/**
 * How a location provider works: whether it warms the GPS up when made and whether it collects
 * Wi-Fi probes with its fixes.
 */
public abstract class LocationConfig {

    /** The default configuration: no warm-up, no probes. */
    public static LocationConfig createLocationConfig() {
        // Makes a new object on each call.
        return new LocationSettings();
    }

    public abstract boolean isWarmUpFix();

    public abstract boolean getCollectWiFiProbes();
}

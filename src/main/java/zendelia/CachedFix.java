/*
 * Pairs a location with the time it was recorded, both fixed at construction; LocationCache builds
 * one from a GPS engine's last fix and that fix's time.
 */
package zendelia;

import com.alvatec.location.Location;

/**
 * The last fix of a context and the time it was taken.
 */
public class CachedFix {

    private Location lastLocation;
    private long lastFixTime;

    public CachedFix(Location lastLocation, long lastFixTime) {
        this.lastLocation = lastLocation;
        this.lastFixTime = lastFixTime;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public long getLastFixTime() {
        return lastFixTime;
    }
}

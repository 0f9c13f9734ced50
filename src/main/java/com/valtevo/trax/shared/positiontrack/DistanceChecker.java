/*
 * Reports a position update whenever the position has moved at least the configured distance from
 * the last reported position, measured in the update's coordinate reference system. triggersUpdate
 * asks getMinDistanceToNextUpdate how far is left to go. When nothing is left, or no position has
 * been reported yet, it stores the position and returns a clone marked with cause 2; otherwise it
 * returns null.
 */
package com.valtevo.trax.shared.positiontrack;

import com.valtevo.trax.shared.coordref.CoordinateReferenceSystem;
import com.valtevo.trax.shared.io.Serialisor;
import com.valtevo.trax.shared.shape.Coord;

import java.io.IOException;

/**
 * <p> This class checks if the received position is at the set minimum distance.
 * <p> If this is the case, the position update is reported and the distance to
 * last report is re-initalized.
 *
 * @see PositionChecker
 */
public class DistanceChecker implements PositionChecker {

    /**
     * Position of the last report, not of the last received update. It stays null until the first
     * update, so the first update always reports.
     */
    private Coord last;
    /**
     * Minimum distance between reports, in the units returned by the reference system's
     * getDistance.
     */
    private int distance;

    public DistanceChecker(int distance) {
        this.distance = distance;
    }

    /**
     * Construct empty.
     */
    public DistanceChecker() {
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getDistance() {
        return distance;
    }

    public PositionUpdate triggersUpdate(PositionUpdate update) {
        PositionUpdate toReport = null;
        boolean res = false;
        // = distance exceeded
        if (last == null) {
            res = true;
        } else if (getMinDistanceToNextUpdate(CoordinateReferenceSystem.getInstanceById(update.getCoordinateReferenceSystemId()), update.getPosition()) <= 0) {
            res = true;
        }

        if (res) {
            // Only reported positions move the reference point, so many small steps add up until
            // their total from the last report reaches the distance.
            last = update.getPosition();
            toReport = update.clonePositionUpdate();
            // cause 2: distance
            toReport.setCause((byte) 2);
        }
        return toReport;
    }

    public void serialize(Serialisor s) throws IOException {
        s.writeDistanceChecker(this);
        s.writeZeroShortLenBytesForNewerVersion();
    }

    public void deserialize(Serialisor s) throws IOException {
        s.readDistanceChecker(this);
        s.skipShortLenBytesOfNewerVersion();
    }

    public void v1SkipAware() {
    }

    public long getMinMillisToNextUpdate() {
        // No time limit applies here; only distance drives this checker.
        return Integer.MAX_VALUE;
    }

    public int getMinDistanceToNextUpdate(CoordinateReferenceSystem refs, Coord c) {
        int togo = 0;
        if (last == null) {
            togo = 0;
        } else {
            // The distance is cast to int, so fractions are dropped. Example: distance 100 with
            // 30.7 measured gives mDist 30 and togo 70; with 120 measured, togo is -20 and 0 is
            // returned.
            int mDist = (int) refs.getDistance(last, c);
            togo = (int) (distance - mDist);
            if (togo > 0) {
                return togo;
            } else {
                return 0;
            }
        }
        return togo;
    }
}

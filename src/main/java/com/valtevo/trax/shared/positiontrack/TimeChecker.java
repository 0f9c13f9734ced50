/*
 * Reports a position update whenever at least the configured number of milliseconds has passed
 * since the last report, measured on the system clock. The report is a clone marked with cause 1.
 * triggersUpdate relies on getMinMillisToNextUpdate and records the send time on each report.
 */
package com.valtevo.trax.shared.positiontrack;

import com.valtevo.trax.shared.coordref.CoordinateReferenceSystem;
import com.valtevo.trax.shared.io.Serialisor;
import com.valtevo.trax.shared.shape.Coord;

import java.io.IOException;

/**
 * <p> Checks if a defined time period has passed during reception of position updates.
 * <p> If so it reports a position update and resets the time period.
 *
 * @see PositionChecker
 */
public class TimeChecker implements PositionChecker {

    private int millis;
    /**
     * -1 makes the first computed wait negative, so the first update after construction always
     * reports.
     */
    private long lastSend = -1;

    /**
     * Construct empty.
     */
    public TimeChecker() {
    }

    public TimeChecker(int millis) {
        this.millis = millis;
    }

    public int getMillis() {
        return millis;
    }

    public void setMillis(int millis) {
        this.millis = millis;
    }

    public PositionUpdate triggersUpdate(PositionUpdate update) {
        PositionUpdate toReport = null;
        if (getMinMillisToNextUpdate() <= 0) {
            toReport = update.clonePositionUpdate();
            // cause 1: time
            toReport.setCause((byte) 1);
            // The time is taken after the report is built, and later waits are measured from it.
            lastSend = System.currentTimeMillis();
        }
        return toReport;
    }

    public void serialize(Serialisor s) throws IOException {
        s.writeTimeChecker(this);
        s.writeZeroShortLenBytesForNewerVersion();
    }

    public void deserialize(Serialisor s) throws IOException {
        s.readTimeChecker(this);
        s.skipShortLenBytesOfNewerVersion();
    }

    public void v1SkipAware() {
    }

    public long getMinMillisToNextUpdate() {
        // Example: with millis 5000 and the last report 2000 ms ago, the wait is 3000; at 6000 ms
        // ago it is -1000, and 0 is returned.
        long towait = millis - (System.currentTimeMillis() - lastSend);
        if (towait > 0) {
            return towait;
        } else {
            return 0;
        }
    }

    public int getMinDistanceToNextUpdate(CoordinateReferenceSystem refs, Coord c) {
        // Half of Integer.MAX_VALUE, so distance never triggers this checker.
        return Integer.MAX_VALUE / 2;
    }


}

/*
 * Reports a position update when a tracked position changes between inside and outside a
 * GenericZoneTrigger, filtered by a mode bitmask and limited by a trigger policy. triggersUpdate
 * keeps the last known state (unknown, inside, outside). It acts only when the trigger returns a
 * definite state different from that state, and then returns a clone with cause 3 for entering or
 * 4 for leaving. getMinDistanceToNextUpdate uses the same state to ask the zone how far the
 * position must move before the next possible change.
 */
package com.valtevo.trax.shared.positiontrack;

import com.valtevo.trax.shared.coordref.CoordinateReferenceSystem;
import com.valtevo.trax.shared.io.Serialisor;
import com.valtevo.trax.shared.shape.Coord;

import java.io.IOException;

/**
 * <p> A job which sends a position update if defined zones are entered or left.
 *
 * @see ZoneTrigger
 * @see PositionUpdateJob
 *
 */
public class ZoneJob implements PositionUpdateJob {

    /**
     * Jobs may be triggered when the zone is entered.
     */
    public final static byte MODE_ENTER = 1;
    /**
     * Jobs may be triggered when the zone is left.
     */
    public final static byte MODE_LEAVE = 2;
    /**
     * Jobs may be triggered both: if the zone is entered and when the zone is left.
     */
    public final static byte MODE_ENTER_LEAVE = MODE_ENTER | MODE_LEAVE;
    /**
     * Must be set before triggersUpdate or the distance query is called, since both dereference
     * it.
     */
    private GenericZoneTrigger zone;
    /**
     * <p> Here we save the current zone position: 0 unknown, 1 inside, 2 outside.
     */
    private byte curState = 0;
    /**
     * Bitmask checked against the state value: bit 1 matches state 1 (inside), bit 2 matches state
     * 2 (outside).
     */
    private byte mode = MODE_ENTER_LEAVE;
    /**
     * Describes the policy of the job, how often this job may trigger a report message.
     * 0 allows only a single report.
     */
    private byte triggerPolicy = 1;
    /**
     * <p> Has this ZoneJob already been triggered?
     */
    private boolean alreadyTriggered = false;

    public String toString() {
        return new StringBuffer().append("ZoneJob: mode=").append(getMode()).append(", state=").append(curState).append(",triggerPolicy=").append(getTriggerPolicy()).append(", alreadyTriggered=").append(alreadyTriggered).append(", zone=").append(zone).toString();
    }

    public byte getType() {
        return 4;
    }

    public void serialize(Serialisor s) throws IOException {
        s.writeZoneJob(this);
        s.writeZeroIntLenBytesForNewerVersion();
    }

    public void deserialize(Serialisor s) throws IOException {
        s.readZoneJob(this);
        s.skipIntLenBytesOfNewerVersion();
    }

    public void v1SkipAware() {
    }

    public GenericZoneTrigger getZoneTrigger() {
        return zone;
    }

    public void setZoneTrigger(GenericZoneTrigger zone) {
        this.zone = zone;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public byte getMode() {
        return mode;
    }

    public PositionUpdate triggersUpdate(PositionUpdate update) {
        PositionUpdate toReport = null;
        // With triggerPolicy 0 the job falls silent after its first report; any other value lets
        // it report on every qualifying change.
        if (!alreadyTriggered || triggerPolicy != 0) {
            CoordinateReferenceSystem refs = CoordinateReferenceSystem.getInstanceById(update.getCoordinateReferenceSystemId());
            byte state = zone.test(refs, update.getPosition());
            // State 0 is the band between the shapes. It leaves curState unchanged, so moving back
            // and forth between the inner shape and the band produces no repeated reports.
            if (state != 0) {
                if (curState != state) {
                    // curState is updated even when the mode filters the report out, so a later
                    // change is judged against the real position. Example: mode MODE_LEAVE (2) and
                    // state 1 give 2 & 1 = 0, so nothing is reported, but curState becomes 1; a
                    // later state 2 then reports with cause 4.
                    curState = state;
                    if ((this.mode & curState) != 0) {
                        // The first definite state after unknown also counts as a change, so a
                        // first update inside reports cause 3 when the mode allows entering.
                        alreadyTriggered = true;
                        toReport = update.clonePositionUpdate();
                        // cause 3: zone entered, cause 4: zone left
                        if (curState == 1) {
                            toReport.setCause((byte) 3);
                        } else {
                            toReport.setCause((byte) 4);
                        }
                    }
                }
            }
        }
        return toReport;
    }

    public void setTriggerPolicy(byte t) {
        triggerPolicy = t;

    }

    public byte getTriggerPolicy() {
        return triggerPolicy;
    }

    public int getMinDistanceToNextUpdate(CoordinateReferenceSystem refs, Coord c) {
        // Integer.MAX_VALUE signals that no further report can come from this job.
        if (alreadyTriggered && triggerPolicy == 0) {
            return Integer.MAX_VALUE;
        }
        // While the state is unknown, the result follows the mode; with both bits set, it is the
        // nearer of entering or leaving.
        if (curState == 0) {
            if (mode == ZoneJob.MODE_ENTER) {
                return zone.getMinDistanceToEnter(refs, c);
            }
            if (mode == ZoneJob.MODE_LEAVE) {
                return zone.getMinDistanceToLeave(refs, c);
            }
            return Math.min(zone.getMinDistanceToEnter(refs, c), zone.getMinDistanceToLeave(refs, c));
        }
        if (curState == 1) {
            return zone.getMinDistanceToLeave(refs, c);
        }
        // curState 2 means outside, so only entering matters next.
        return zone.getMinDistanceToEnter(refs, c);
    }

    public long getMinMillisToNextUpdate() {
        // Zones have no time limit.
        return Integer.MAX_VALUE;
    }
}

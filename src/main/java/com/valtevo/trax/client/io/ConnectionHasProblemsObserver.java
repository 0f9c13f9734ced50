/*
 * Records, for each protocol, when its last unresolved failure happened, and reports that a switch
 * is due once the current protocol has stayed failing for three minutes. Only a received tracking
 * PDU clears that record; a lookup success only logs.
 */
package com.valtevo.trax.client.io;

import com.valtevo.trax.shared.constants.Constants;
import com.valtevo.trax.shared.io.logging.TraXLog;

public class ConnectionHasProblemsObserver {
    private static final int millisForWhichProtocolIsErrornous = 1000*60*3; //3 minutes
    /**
     * Indexed by protocol value, so that value must be 0 or 1; 0 means no failure is outstanding.
     */
    private long[] lastErrorTimestamp = new long[2];
    private byte currentProtocol;

    public ConnectionHasProblemsObserver(byte currentProtocol) {
        this.currentProtocol = currentProtocol;
    }

    public void setCurrentProtocol(byte currentProtocol) {
        this.currentProtocol = currentProtocol;
    }

    /**
     * An error recorded at time t makes this true from t+180000 ms onward, until a tracking
     * success clears it.
     */
    public boolean isTimeToSwitchProtocol() {
        boolean res;
        if (lastErrorTimestamp[currentProtocol] == 0) {
            res = false;
        } else {
            long lastErrorTime = lastErrorTimestamp[currentProtocol];
            res = System.currentTimeMillis() - lastErrorTime >= millisForWhichProtocolIsErrornous;
        }
        return res;
    }

    /**
     * Timestamps are not reset here, so switching back to a protocol that failed earlier can
     * report a due switch at once.
     */
    public void notifyProtocolSwitched(byte newProtocol) {
        log("notifyProtocolSwitched, new protocol: " + Constants.getProtocolString(newProtocol));
        currentProtocol = newProtocol;
    }

    public void notifyLookupProblem() {
        log("notifyLookupProblem");
        problem();
    }

    public void notifyTrackingProblem() {
        log("notifyTrackingProblem");
        problem();
    }

    private void problem() {
        lastErrorTimestamp[currentProtocol] = System.currentTimeMillis();
    }

    public void notifyLookupSuccess() {
        log("notifyLookupSuccess");
    }

    public void notifyTrackingPDUSuccessfullyReceived() {
        log("notifyTrackingPDUSuccessfullyReceived");
        lastErrorTimestamp[currentProtocol] = 0;
    }

    private void log(String msg) {
        if (TraXLog.isLoggable(4)) {
            TraXLog.log(4, "[ConnectionHasProblemsObserver] " + msg + ", currentProtocol = " + Constants.getProtocolString(currentProtocol));
        }
    }
}

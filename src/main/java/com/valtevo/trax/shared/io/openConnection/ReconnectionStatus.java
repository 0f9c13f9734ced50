package com.valtevo.trax.shared.io.openConnection;

public class ReconnectionStatus extends ConnectionStatus {

    /**
     * Number of consecutive failed attempts to reconnect to the server
     */
    private int vainReconnections = 0;
    private ReconnectionConfig reconnectionConfig;

    public ReconnectionStatus(ReconnectionConfig reconnectionConfig) {
        super(reconnectionConfig);
        this.reconnectionConfig = reconnectionConfig;
    }

    /**
     * Add problem to the reconnection. This method has to be called whenever
     * there is a problem trying to connect. This method is used to calculate
     * the time to wait for the next reconnection.
     */
    public void addProblem() {
        ++vainReconnections;
    }

    public void addSuccess() {
        this.vainReconnections = 0;
        // A successful connection also clears all timestamps, so pinging waits for fresh traffic.
        reset();
    }

    /**
     * provides the time in milliseconds to wait before another try to reconnect
     * to the server
     */
    public int getNextReconnectionTimeout() {
        int reconnectionTimeoutMax = reconnectionConfig.getReconnectionTimeoutMaxMillis();
        int reconnectionTimeoutMin = reconnectionConfig.getReconnectionTimeoutMinMillis();
        int problemsToReachMax = reconnectionConfig.getProblemsToReachMax();
        int diff = reconnectionTimeoutMax - reconnectionTimeoutMin;
        // When max is not above min, the wait is a fixed minimum.
        if (diff <= 0) {
            return reconnectionTimeoutMin;
        } else if (vainReconnections >= problemsToReachMax) {
            return reconnectionTimeoutMax;
        } else {
            // Linear backoff: with min 1000, max 11000, 5 problems to reach max and 2 failures,
            // the wait is 2*10000/5 + 1000 = 5000 ms.
            return vainReconnections * diff / problemsToReachMax + reconnectionTimeoutMin;
        }
    }

    public ReconnectionConfig getReconnectionConfig() {
        return reconnectionConfig;
    }

}

/*
 * Keeps wall-clock timestamps of the last message and the last ping sent and received, each
 * updated by its own notification method. ping() uses them to decide whether a keep-alive ping is
 * due, and serverIsAlive() judges whether an outstanding ping has gone unanswered past the
 * configured timeout. Subclasses can override the ping period, react to the connectionWasLost flag
 * and clear the timestamps with reset().
 */
package com.valtevo.trax.shared.io.openConnection;

public class ConnectionStatus {
    protected long lastPingSent;
    protected long lastMessageReceived;
    protected long lastMessageSent;
    private long lastPingReceived;
    private boolean currentlyReceivingData;
    // set by connectionWasLost(); subclasses clear it once they have reacted to it
    protected boolean connectionWasLost;
    private ConnectionConfig connectionConfig;

    public ConnectionStatus(ConnectionConfig connectionConfig) {
        this.connectionConfig = connectionConfig;
    }

    public void messageSent() {
        lastMessageSent = System.currentTimeMillis();
    }

    public void messageReceived() {
        lastMessageReceived = System.currentTimeMillis();
    }

    public void pingSent() {
        lastPingSent = System.currentTimeMillis();
    }

    public void pingReceived() {
        lastPingReceived = System.currentTimeMillis();
    }

    public void setCurrentlyReceivingData(boolean currentlyReceivingData) {
        this.currentlyReceivingData = currentlyReceivingData;
    }

    public boolean isCurrentlyReceivingData() {
        return currentlyReceivingData;
    }

    /**
     * Has the server responded to the pings
     */
    public boolean serverIsAlive() {
        // Alive while data is streaming in, when nothing is still awaited after a ping, or while
        // inside the response timeout. For example, a ping sent at t=1000 with a 5000 ms timeout
        // counts as alive until now passes 6000.
        return currentlyReceivingData
                || !waitingForAnyMessageAfterPing()
                || lastPingSent + connectionConfig.getTimeToWaitForPingResponseMillis() >= System.currentTimeMillis();
    }

    protected boolean waitingForPingResponse() {
        // True from pingSent() until the next pingReceived(); a zero timestamp means the event has
        // not happened yet.
        return lastPingReceived < lastPingSent;
    }

    private boolean waitingForAnyMessageAfterPing() {
        return (lastMessageReceived < lastPingSent) && waitingForPingResponse();
    }

    /**
     * Should we send a ping?
     */
    public boolean ping() {
        boolean mustPing;
        if (waitingForPingResponse()) {
            // waiting for a ping response
            mustPing = false;
        } else {
            // Determine when was the last message sent/received
            long lastAction = getLastAction();
            long now = System.currentTimeMillis();
            long nextRequiredPingTime;

            nextRequiredPingTime = lastAction + getCurrentPingPeriod();

            // A last action of zero means nothing has been exchanged yet, so no ping is sent
            // before the first message. With a last action at 10000 and a 30000 ms period, a ping
            // is due only once now exceeds 40000.
            mustPing = lastAction > 0 && now > nextRequiredPingTime;
        }
        return mustPing;
    }

    protected int getCurrentPingPeriod() {
        return connectionConfig.getPingPeriodMillis();
    }

    /**
     * Returns the latest of the four timestamps; each comparison keeps the larger value, so ties
     * do not change the result.
     */
    protected long getLastAction() {
        long lastAction;
        if (lastPingSent > lastMessageSent)
            lastAction = lastPingSent;
        else
            lastAction = lastMessageSent;
        if (lastAction <= lastPingReceived)
            lastAction = lastPingReceived;
        if (lastAction <= lastMessageReceived)
            lastAction = lastMessageReceived;
        return lastAction;
    }

    /**
     * resets all message and ping timestamps to zero
     */
    protected void reset() {
        // After a reset, ping() returns false until some timestamp is set again, because the last
        // action is then zero.
        lastPingSent = 0;
        lastPingReceived = 0;
        lastMessageReceived = 0;
        lastMessageSent = 0;
    }

    public void connectionWasLost() {
        connectionWasLost = true;
    }

}

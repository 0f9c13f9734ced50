package com.valtevo.trax.shared.io.openConnection;

import com.valtevo.trax.shared.io.logging.TraXLog;

import java.util.Random;

public class AdaptivePingReconnectionStatus extends ReconnectionStatus {

    private AdaptivePingReconnectionConfig ac;

    private int nextBin;

    private Random random = new Random(System.currentTimeMillis());

    public AdaptivePingReconnectionStatus(AdaptivePingReconnectionConfig reconnectionConfig) {
        super(reconnectionConfig);
        ac = reconnectionConfig;

        if (TraXLog.isLoggable(4)) {
            TraXLog.log(4, "[AdaptivePingReconnectionStatus] INIT Adaptive ping " + ac.getGrowthExponent() + "\t" + ac.getPingPeriodMillis());
        }
        // Weights live in the config, so instances sharing it keep what was learned. They are
        // reinitialised only when absent or not exactly 11 long.
        if ((weights() == null) || (weights().length != windowSize())) {
            ac.setWeights(new double[windowSize()]);
            for (int i = 0; i < weights().length; i++) {
                weights()[i] = ac.getInitialWeight();
            }

            ac.setCurrentBin(0);
        }
        // a config shared with an earlier connection keeps its bin
        nextBin = ac.getCurrentBin();
    }

    private int windowSize() {
        return 11;
    }

    private double[] weights() {
        return ac.getWeights();
    }

    /**
     * Should we send a ping?
     */
    public boolean ping() {
        if (waitingForPingResponse()) {
            // waiting for a ping response
            return false;
        }
        // Determine when was the last message sent/received
        long lastAction = getLastAction();
        long now = System.currentTimeMillis();
        boolean doScaleUpAfterPinging = false;
        // A lost connection is handled once: the flag is cleared and the interval shrinks without
        // forcing an immediate ping.
        if (connectionWasLost) {
            connectionWasLost = false;
            // We need to recalculate the ping interval, because is probably to big.
            // But if we are reducing the ping period we do not need to instantly ping the server
            scaleDown();
        } else if (lastMessageReceived < lastPingSent && lastMessageSent < lastPingSent) {
            // Scale only up once a time when there is no communication between the client and the server
            doScaleUpAfterPinging = true;
        }

        boolean mustPing;
        long nextRequiredPingTime;
        nextRequiredPingTime = lastAction + ac.getPingPeriodMillis();
        // lastAction of 0 means nothing has happened yet, so no ping is sent before any traffic.
        mustPing = ((lastAction > 0) && (now > nextRequiredPingTime));
        // The period grows only when a ping is actually due and nothing was sent or received since
        // the previous ping.
        if (mustPing && doScaleUpAfterPinging) {
            // a ping is due and nothing was exchanged since the last ping, so the interval between pings is too short
            scaleUp();
        }
        return mustPing;
    }

    @Override
    public void pingSent() {
        super.pingSent();

        // A bin chosen by scaleUp takes effect here: weights slide one step left, the last slot
        // restarts at the initial weight, and the bin is committed.
        if (nextBin != ac.getCurrentBin()) {
            // next bin updated to a different value
            for (int i = 1; i < windowSize(); i++) {
                weights()[i - 1] = weights()[i];
            }
            weights()[windowSize() - 1] = ac.getInitialWeight();
            ac.setCurrentBin(nextBin);
        }
    }

    private void scaleUp() {
        for (int i = 0; i <= windowCenter(); i++) {
            // Weights 0..6 grow by weightScale and are capped at maxWeight.
            weights()[i] *= ac.getWeightScale();
            weights()[i] = Math.min(ac.getMaxWeight(), weights()[i]);
        }
        // add bin
        if (ac.getCurrentBin() < (Integer.MAX_VALUE - windowSize())) {
            double r = random.nextDouble();
            // weights[7] acts as the probability of moving to the next bin.
            double p = weights()[windowCenter() + 1];
            if (TraXLog.isLoggable(4)) {
                TraXLog.log(4, "[AdaptivePingReconnectionStatus] scaleUp " + r + "\t" + p);
            }

            if (r < p) {
                nextBin++;
            }
        }
    }

    private int windowCenter() {
        return 6;
    }

    private int windowWidth() {
        return 5;
    }

    private void scaleDown() {
        int i;
        for (i = windowCenter(); i < windowSize(); i++) {
            // Moves weights 6..10 toward 1. With w = 0.4 and scale 2, the result is 1 - 0.6/2 =
            // 0.7, floored at minWeight.
            weights()[i] = 1 - (1 - weights()[i]) * (1.0 / ac.getWeightScale());
            weights()[i] = Math.max(ac.getMinWeight(), weights()[i]);
        }

        // remove bin
        if (ac.getCurrentBin() > 0) {
            double r = random.nextDouble();
            double p = 1 - weights()[windowCenter() - 1];

            if (TraXLog.isLoggable(4)) {
                TraXLog.log(4, "[AdaptivePingReconnectionStatus] scaleDown " + r + "\t" + p);
            }

            if (r < p) {
                ac.setCurrentBin(ac.getCurrentBin() - 1);
                // nextBin follows the decrement so pingSent does not shift the window again.
                nextBin = ac.getCurrentBin();

                // shift the weights one position towards the end

                for (i = windowSize() - 1; i > 0; i--) {
                    // Shifting right leaves weights[0] duplicated in weights[1].
                    weights()[i] = weights()[i - 1];
                }
                ac.setCurrentBin(nextBin);
            }

        }
    }

}

/*
 * Holds the reconnection back-off settings plus the state of an adaptive ping period: a bin number
 * and a weight array that a status object reads and writes here. Only getPingPeriodMillis uses the
 * bin itself. The five doubles are stored unchecked for the caller to apply.
 */
package com.valtevo.trax.shared.io.openConnection;

/**
 * Adds the adaptive ping period: the period is the base period times growthExponent to the power
 * of the current bin. AdaptivePingReconnectionStatus moves the bin, steered by the weights it
 * keeps here, so connections that share this config share what was learned.
 */
public class AdaptivePingReconnectionConfig extends ReconnectionConfig {

	private final double growthExponent;
	private final double initialWeight;
	private final double weightScale;
	private final double minWeight;
	private final double maxWeight;
	/**
	 * Null until setWeights is called. getWeights hands out this very array, so writes into it
	 * reach every connection sharing the config.
	 */
	private double[] weights;
	private int currentBin;

	public AdaptivePingReconnectionConfig(int basePingPeriodMillis, int timeToWaitForPingResponseMillis,
			int reconnectionTimeoutMinMillis, int reconnectionTimeoutMaxMillis, int problemsToReachMax,
			double growthExponent, double initialWeight, double weightScale, double minWeight, double maxWeight) {
		super(basePingPeriodMillis, timeToWaitForPingResponseMillis, reconnectionTimeoutMinMillis,
				reconnectionTimeoutMaxMillis, problemsToReachMax);
		this.growthExponent = growthExponent;
		this.initialWeight = initialWeight;
		this.weightScale = weightScale;
		this.minWeight = minWeight;
		this.maxWeight = maxWeight;
	}

	/**
	 * @return the ping period of the current bin, at most Integer.MAX_VALUE
	 */
	public int getPingPeriodMillis() {
		// Example: base 60000 ms, growthExponent 2 and bin 3 give 60000·2³ = 480000 ms. Bin 0
		// gives the base, and a negative bin shortens it.
		return (int) Math.min(Integer.MAX_VALUE, super.getPingPeriodMillis() * Math.pow(growthExponent, currentBin));
	}

	public double getGrowthExponent() {
		return growthExponent;
	}

	public double getInitialWeight() {
		return initialWeight;
	}

	public double getWeightScale() {
		return weightScale;
	}

	public double getMinWeight() {
		return minWeight;
	}

	public double getMaxWeight() {
		return maxWeight;
	}

	public double[] getWeights() {
		return weights;
	}

	public void setWeights(double[] weights) {
		this.weights = weights;
	}

	public int getCurrentBin() {
		return currentBin;
	}

	public void setCurrentBin(int currentBin) {
		this.currentBin = currentBin;
	}
}

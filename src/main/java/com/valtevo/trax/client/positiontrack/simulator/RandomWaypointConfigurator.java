/*
 * Plain holder of the simulator's settings, filled in one configure call and read back through
 * getters. RandomWaypointFactory keeps one and copies its values into each new provider.
 */
package com.valtevo.trax.client.positiontrack.simulator;

/**
 * The settings of the simulated walk: the box it stays in, the steps from one waypoint to the
 * next and the time per step, and how long it rests at a waypoint.
 */
public class RandomWaypointConfigurator {

	private double minLat;
	private double maxLat;
	private double minLng;
	private double maxLng;
	private int steps;
	private int millisPerStep;
	private int minSleepMillis;
	private int maxSleepMillis;

	/**
	 * Stores the values without checks. randomPoint still works with a minimum above its maximum,
	 * because the points then fall between the two. The provider treats steps below 1 as 1 and
	 * rests exactly the minimum when the maximum is below it.
	 */
	public void configure(double minLat, double maxLat, double minLng, double maxLng, int steps, int millisPerStep,
			int minSleepMillis, int maxSleepMillis) {
		this.minLat = minLat;
		this.maxLat = maxLat;
		this.minLng = minLng;
		this.maxLng = maxLng;
		this.steps = steps;
		this.millisPerStep = millisPerStep;
		this.minSleepMillis = minSleepMillis;
		this.maxSleepMillis = maxSleepMillis;
	}

	public double getMinLat() {
		return minLat;
	}

	public double getMaxLat() {
		return maxLat;
	}

	public double getMinLng() {
		return minLng;
	}

	public double getMaxLng() {
		return maxLng;
	}

	public int getSteps() {
		return steps;
	}

	/**
	 * @return the milliseconds per step
	 */
	public int getSl() {
		return millisPerStep;
	}

	public int getMinSleepMillis() {
		return minSleepMillis;
	}

	public int getMaxSleepMillis() {
		return maxSleepMillis;
	}
}

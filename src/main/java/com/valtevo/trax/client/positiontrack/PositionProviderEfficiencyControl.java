/*
 * ExternalPositionProvider and RandomWaypointPositionProvider implement all three as no-ops and
 * never report sleeping.
 */
package com.valtevo.trax.client.positiontrack;

/**
 * Lets positioning save power while the device does not move.
 */
public interface PositionProviderEfficiencyControl {

	void sleep(int minDistance, long minTime);

	void wakeup();

	boolean isSleeping();
}

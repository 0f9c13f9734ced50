/*
 * Declares the calls an app uses to steer positioning, on top of the inherited efficiency
 * controls; every byte argument and every priorities entry is one of the source ids listed below.
 */
package com.valtevo.trax.client.saps;

import com.valtevo.trax.client.positiontrack.PositionProviderEfficiencyControl;
import com.valtevo.trax.shared.positiontrack.PositionUpdate;

/**
 * How the app steers positioning: which sources in which order (ids: 0 GPS, 2 network/cell,
 * 3 manual, 4 simulator), how long each may go without a fix, the manual position and the
 * simulator; and sleep while the device rests.
 */
public interface PositioningControl extends PositionProviderEfficiencyControl {

	void startPositioning();

	void stopPositioning();

	/**
	 * @param priorities source ids, the most wanted first
	 */
	void setPriorities(byte[] priorities);

	byte[] getPriorities();

	int getTimeout(byte positionSource);

	/**
	 * Timeouts are set and read per source id, in milliseconds.
	 */
	void setTimeout(byte positionSource, int millis);

	void setManualWGS84Position(double lat, double lng, float radius);

	void configureRandomWaypointSimulator(double minLat, double maxLat, double minLng, double maxLng, int steps,
			int millisPerStep, int minSleepMillis, int maxSleepMillis);

	/**
	 * @return the last fix of the current source, or null
	 */
	PositionUpdate getLastKnownPosition();
}

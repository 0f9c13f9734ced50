package com.valtevo.me.client_modules.shared.content_core;

import com.valtevo.trax.shared.shape.Coord;

/**
 * The latest position the results measure their distance from.
 */
public interface IPositionCache {

	/** changes whenever the position changes, so cached distances can be checked */
	public int getLastPositionID();

	/** the latest position, or null if none is known */
	public Coord getLatestPosition();

	/** the latest position's accuracy in metres */
	public float getLatestPositionAccuracy();
}

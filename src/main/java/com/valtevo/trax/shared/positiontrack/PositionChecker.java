package com.valtevo.trax.shared.positiontrack;

import com.valtevo.trax.shared.coordref.CoordinateReferenceSystem;
import com.valtevo.trax.shared.io.Serialisable;
import com.valtevo.trax.shared.shape.Coord;

/**
 * A reporting rule set by the server: decides whether a fix must be sent.
 */
public interface PositionChecker extends Serialisable {

	/**
	 * @return the update to send, with its cause set, or null if this fix is not to be sent
	 */
	PositionUpdate triggersUpdate(PositionUpdate update);

	/**
	 * @return the time in milliseconds before this rule can trigger at the earliest
	 */
	long getMinMillisToNextUpdate();

	/**
	 * @return the distance in metres from c to go at least before this rule can trigger
	 */
	int getMinDistanceToNextUpdate(CoordinateReferenceSystem refs, Coord c);
}

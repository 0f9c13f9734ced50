/*
 * Tests where a point lies relative to a zone, and gives lower bounds on the metres the point must
 * move before the answer can change.
 */
package com.valtevo.trax.shared.positiontrack;

import com.valtevo.trax.shared.coordref.CoordinateReferenceSystem;
import com.valtevo.trax.shared.io.Serialisable;
import com.valtevo.trax.shared.shape.Coord;

/**
 * Tells where a point is relative to a zone.
 */
public interface ZoneTrigger extends Serialisable {

	/**
	 * @return 1 inside, 2 outside, 0 undecided
	 */
	byte test(CoordinateReferenceSystem refSys, Coord c);

	int getMinDistanceToEnter(CoordinateReferenceSystem refSys, Coord c);

	int getMinDistanceToLeave(CoordinateReferenceSystem refSys, Coord c);
}

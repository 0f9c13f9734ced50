/*
 * Area queries on a shape; each call takes the coordinate reference system in which p and the
 * result are to be read.
 */
package com.valtevo.trax.shared.shape;

import com.valtevo.trax.shared.coordref.CoordinateReferenceSystem;

/**
 * An area on the earth.
 */
public interface Shape {

	boolean contains(CoordinateReferenceSystem refSys, Coord p);

	Rectangle getBoundingBox(CoordinateReferenceSystem refSys);

	/**
	 * @return metres still to go at least before p can be inside, 0 if it may be already
	 */
	int getMinDistanceToEnter(CoordinateReferenceSystem refSys, Coord p);

	/**
	 * @return metres still to go at least before p can be outside, 0 if it may be already
	 */
	int getMinDistanceToLeave(CoordinateReferenceSystem refSys, Coord p);
}

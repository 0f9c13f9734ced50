/*
 * Lets positions name their coordinate system by a byte id and measure distances in metres through
 * that system.
 */
package com.valtevo.trax.shared.coordref;

import com.valtevo.trax.shared.shape.Coord;

/**
 * A coordinate reference system; positions carry its id. Id 1 is WGS84.
 */
public abstract class CoordinateReferenceSystem {

	/**
	 * @return the system with that id, or null if there is none
	 */
	public static CoordinateReferenceSystem getInstanceById(byte id) {
		// Only id 1 maps to a system; every other byte returns null.
		return id == WGS84.ID ? WGS84.getInstance() : null;
	}

	public abstract byte getId();

	/**
	 * @return the distance between a and b in metres
	 */
	public abstract double getDistance(Coord a, Coord b);
}

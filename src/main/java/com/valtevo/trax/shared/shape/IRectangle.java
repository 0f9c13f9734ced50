/*
 * Bounds and center of a box in coordinate-system units.
 */
package com.valtevo.trax.shared.shape;

/**
 * An axis-aligned box.
 */
public interface IRectangle {

	double getXmin();

	double getXmax();

	double getYmin();

	double getYmax();

	Coord getCenter();
}

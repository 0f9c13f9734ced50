/*
 * Mutable 3-D point with double x and y and a float z. getLat and getLon are aliases of x and y.
 * The vector methods return new Coords and leave this one unchanged.
 */
package com.valtevo.trax.shared.shape;

/**
 * A point: x is the latitude, y the longitude, z the altitude (all in the units of the
 * coordinate reference system, degrees and metres for WGS84). Also used as a 3-D vector.
 */
public class Coord {

	private double x;
	private double y;
	private float z;

	public Coord() {
	}

	public Coord(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public Coord(double x, double y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Coord(Coord c) {
		set(c);
	}

	public void set(Coord c) {
		x = c.x;
		y = c.y;
		z = c.z;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public float getZ() {
		return z;
	}

	public double getLat() {
		return x;
	}

	public void setLat(double lat) {
		x = lat;
	}

	public double getLon() {
		return y;
	}

	public void setLon(double lon) {
		y = lon;
	}

	public Coord subtract(Coord c) {
		return new Coord(x - c.x, y - c.y, z - c.z);
	}

	public Coord crossProduct(Coord c) {
		// Example: (1,0,0) × (0,1,0) = (0,0,1). The z result is cast to float, so it loses
		// precision that the x and y results keep.
		return new Coord(y * c.z - z * c.y, z * c.x - x * c.z, (float) (x * c.y - y * c.x));
	}

	public double length() {
		// z is widened to double before squaring, so the whole sum is computed in double.
		return Math.sqrt(x * x + y * y + (double) z * z);
	}

	public boolean equals(Object o) {
		if (!(o instanceof Coord))
			return false;
		Coord c = (Coord) o;
		// Compares exact values, so points that differ only by rounding are not equal.
		return x == c.x && y == c.y && z == c.z;
	}

	public int hashCode() {
		long bits = Double.doubleToLongBits(x) * 31 + Double.doubleToLongBits(y);
		return (int) (bits ^ (bits >>> 32)) * 31 + Float.floatToIntBits(z);
	}

	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}
}

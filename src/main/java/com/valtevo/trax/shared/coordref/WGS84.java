/*
 * Measures distances between latitude/longitude points, on a sphere by haversine or approximately
 * by a flat projection, through one shared instance.
 */
package com.valtevo.trax.shared.coordref;

import com.valtevo.trax.shared.shape.Coord;

/**
 * Latitude/longitude in degrees on the WGS84 earth (x = latitude, y = longitude).
 */
public class WGS84 extends CoordinateReferenceSystem {

	/**
	 * Package-visible so that getInstanceById can match it.
	 */
	static final byte ID = 1;

	/**
	 * Mean earth radius in metres.
	 */
	private static final double EARTH_RADIUS = 6371008.8;

	private static final WGS84 instance = new WGS84();

	public static WGS84 getInstance() {
		return instance;
	}

	public byte getId() {
		return ID;
	}

	/**
	 * Great-circle distance (haversine) in metres.
	 */
	public double getDistance(Coord a, Coord b) {
		double lat1 = Math.toRadians(a.getX());
		double lat2 = Math.toRadians(b.getX());
		double sLat = Math.sin((lat2 - lat1) / 2);
		double sLon = Math.sin(Math.toRadians(b.getY() - a.getY()) / 2);
		double h = sLat * sLat + Math.cos(lat1) * Math.cos(lat2) * sLon * sLon;
		// Rounding can push sqrt(h) just above 1, which would make asin return NaN; the min caps
		// it.
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	public double getDistanceFast(Coord a, Coord b) {
		return getDistanceFast(a.getX(), a.getY(), b.getX(), b.getY());
	}

	/**
	 * Flat-earth approximation in metres, good for short distances.
	 */
	public double getDistanceFast(double lat1, double lon1, double lat2, double lon2) {
		double dLon = lon2 - lon1;
		// Takes the short way across the date line, e.g. lon 179 to -179 gives -358, corrected to
		// 2.
		if (dLon > 180)
			dLon -= 360;
		else if (dLon < -180)
			dLon += 360;
		// East-west degrees shrink by the cosine of the mean latitude.
		double x = Math.toRadians(dLon) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
		double y = Math.toRadians(lat2 - lat1);
		return EARTH_RADIUS * Math.sqrt(x * x + y * y);
	}
}

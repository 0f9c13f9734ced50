/*
 * Runs forward and inverse transverse Mercator series between latitude/longitude degrees and a UTM
 * zone, hemisphere, easting and northing in metres. Each call overwrites only its own result
 * fields, which the getters read, so results must be read before the next call on the same
 * instance.
 */
package com.valtevo.trax.shared.coordref;

/**
 * Converts between WGS84 degrees and UTM metres (transverse Mercator series after Snyder). Each
 * conversion keeps its result in this object for the getters.
 */
public class CoordinateTransformer {

	/**
	 * WGS84 semi-major axis A and flattening F, the UTM scale factor K0, and the derived first
	 * (E2) and second (EP2) eccentricity squared.
	 */
	private static final double A = 6378137.0;
	private static final double F = 1 / 298.257223563;
	private static final double K0 = 0.9996;
	private static final double E2 = F * (2 - F);
	private static final double EP2 = E2 / (1 - E2);

	/**
	 * Both result sets stay zero or false until their conversion first runs.
	 */
	private double utmEW;
	private double utmNW;
	private int utmZone;
	private boolean utmNorth;
	private double wgs84Lat;
	private double wgs84Long;

	/**
	 * Longitude first, as the only caller (Circle) passes it.
	 */
	public void geo2utm(double lon, double lat) {
		// Zones are 6 degrees wide starting at -180; e.g. lon 13.4 gives floor(193.4 / 6) + 1 =
		// 33, while lon 180 would give 61 and is held at 60.
		int zone = (int) Math.floor((lon + 180) / 6) + 1;
		if (zone > 60)
			zone = 60;
		double phi = Math.toRadians(lat);
		// Longitude is taken relative to the zone's central meridian, e.g. 13.4 - 15 = -1.6
		// degrees in zone 33.
		double lam = Math.toRadians(lon - centralMeridian(zone));
		double sin = Math.sin(phi), cos = Math.cos(phi), tan = Math.tan(phi);
		double n = A / Math.sqrt(1 - E2 * sin * sin);
		double t = tan * tan;
		double c = EP2 * cos * cos;
		double a = cos * lam;
		double e4 = E2 * E2, e6 = e4 * E2;
		double m = A * ((1 - E2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * phi
				- (3 * E2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * phi)
				+ (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * phi) - (35 * e6 / 3072) * Math.sin(6 * phi));
		// The 500000 m false easting keeps eastings positive west of the central meridian.
		utmEW = K0 * n * (a + (1 - t + c) * Math.pow(a, 3) / 6
				+ (5 - 18 * t + t * t + 72 * c - 58 * EP2) * Math.pow(a, 5) / 120) + 500000;
		double north = K0 * (m + n * tan * (a * a / 2 + (5 - t + 9 * c + 4 * c * c) * Math.pow(a, 4) / 24
				+ (61 - 58 * t + t * t + 600 * c - 330 * EP2) * Math.pow(a, 6) / 720));
		utmNorth = lat >= 0;
		// Southern points get a 10000000 m false northing so their northings stay positive;
		// utmNorth records which case applied.
		utmNW = utmNorth ? north : north + 10000000;
		utmZone = zone;
	}

	public void utm2geo(int zone, boolean north, double ew, double nw) {
		double x = ew - 500000;
		// Removes both false offsets, so the arguments must describe a point as geo2utm would
		// report it.
		double y = north ? nw : nw - 10000000;
		double e4 = E2 * E2, e6 = e4 * E2;
		double mu = y / K0 / (A * (1 - E2 / 4 - 3 * e4 / 64 - 5 * e6 / 256));
		double e1 = (1 - Math.sqrt(1 - E2)) / (1 + Math.sqrt(1 - E2));
		// phi1 is the footpoint latitude, where the meridian arc equals the northing; the series
		// below correct it to the true latitude.
		double phi1 = mu + (3 * e1 / 2 - 27 * Math.pow(e1, 3) / 32) * Math.sin(2 * mu)
				+ (21 * e1 * e1 / 16 - 55 * Math.pow(e1, 4) / 32) * Math.sin(4 * mu)
				+ (151 * Math.pow(e1, 3) / 96) * Math.sin(6 * mu) + (1097 * Math.pow(e1, 4) / 512) * Math.sin(8 * mu);
		double sin = Math.sin(phi1), cos = Math.cos(phi1), tan = Math.tan(phi1);
		double c1 = EP2 * cos * cos;
		double t1 = tan * tan;
		double n1 = A / Math.sqrt(1 - E2 * sin * sin);
		double r1 = A * (1 - E2) / Math.pow(1 - E2 * sin * sin, 1.5);
		double d = x / (n1 * K0);
		double lat = phi1 - (n1 * tan / r1) * (d * d / 2
				- (5 + 3 * t1 + 10 * c1 - 4 * c1 * c1 - 9 * EP2) * Math.pow(d, 4) / 24
				+ (61 + 90 * t1 + 298 * c1 + 45 * t1 * t1 - 252 * EP2 - 3 * c1 * c1) * Math.pow(d, 6) / 720);
		double lon = (d - (1 + 2 * t1 + c1) * Math.pow(d, 3) / 6
				+ (5 - 2 * c1 + 28 * t1 - 3 * c1 * c1 + 8 * EP2 + 24 * t1 * t1) * Math.pow(d, 5) / 120) / cos;
		wgs84Lat = Math.toDegrees(lat);
		wgs84Long = centralMeridian(zone) + Math.toDegrees(lon);
	}

	private static double centralMeridian(int zone) {
		return (zone - 1) * 6 - 180 + 3;
	}

	public double getUTMEW() {
		return utmEW;
	}

	public double getUTMNW() {
		return utmNW;
	}

	public int getUTMZone() {
		return utmZone;
	}

	public boolean isUTMNorth() {
		return utmNorth;
	}

	public double getWGS84Lat() {
		return wgs84Lat;
	}

	public double getWGS84Long() {
		return wgs84Long;
	}
}

/*
 * Decodes a packed route shape into fixed-point int coordinates and per-point heading values. It
 * keeps the overall min and max bounds, which isNear checks quickly. isNearSegment checks one
 * segment's box, widening the longitude margin by a latitude-dependent factor. getPoint, getLat
 * and getLon convert the ints back by dividing by 186413.51.
 */
package zendelia;

public final class RouteShape {
	/**
	 * Static buffer that distanceBearing fills and decode reads right after the call; it is shared
	 * by all instances.
	 */
	private static final double[] scratch = new double[1];
	private double maxLon;
	private int[] lons;
	private int count;
	private int[] lats;
	private double minLat;
	/**
	 * Holds ten times distanceBearing's return value for the segment starting at each point, while
	 * headings holds the value it writes into scratch. The last point keeps 0 and -999.
	 */
	private int[] headingTenths;
	private double[] headings;
	private double minLon;
	private double maxLat;

	public RouteShape() {
		super();
		reset();
	}

	public RouteShape(byte[] data) {
		super();

		reset();

		if (data != null) {
			this.decode(data);
		}
	}

	/**
	 * -999 marks bounds as unset; with count 0, isNear and getPoint treat the shape as empty.
	 */
	private void reset() {
		this.count = 0;
		this.minLon = this.minLat = this.maxLon = this.maxLat = -999.0;
	}

	private static int scaleFactor(double lat) {

		if (lat < 0.0) {
			lat = -lat;
		}

		// Uses the absolute latitude: below 50 gives 1, below 75 gives 2, otherwise 3; -60 gives
		// 2.
		return lat < 50.0 ? 1 : (lat < 75.0 ? 2 : 3);
	}

	private void decode(byte[] data) {
		final double FACTOR = 186413.51;

		int width;
		double decodeLat, decodeLon;

		// The minimum is the 8-byte first point plus the trailing width byte.
		if (data.length < 9) {
			throw new IllegalArgumentException("Data is too short");
		}

		// The width is the high nibble of the last byte and must be 2 or 4 bytes per delta.
		width = ((data[data.length - 1] >> 4) & 15);

		if (width != 2 && width != 4) {
			throw new IllegalArgumentException("Width is invalid");
		}

		// Each further point takes one lat and one lon delta; with width 2 and 17 bytes,
		// (17-9)/4+1 = 3 points.
		this.count = (data.length - 1 - 8) / (width << 1) + 1;
		this.lats = new int[this.count];
		this.lons = new int[this.count];
		this.headingTenths = new int[this.count];
		this.headings = new double[this.count];

		// The first point is stored as two absolute ints, and later points add deltas to the
		// previous value.
		this.lats[0] = FdlibmMath.readInt(data, 0);
		this.lons[0] = FdlibmMath.readInt(data, 4);
		this.headingTenths[0] = 0;
		this.headings[0] = -999.0;

		decodeLat = this.lats[0] / FACTOR;
		decodeLon = this.lons[0] / FACTOR;
		this.minLat = decodeLat;
		this.maxLat = decodeLat;
		this.minLon = decodeLon;
		this.maxLon = decodeLon;

		int offset = 8;

		// stride equals width, so each point advances offset by two deltas; any trailing partial
		// bytes are ignored.
		final int stride = width == 2 ? 2 : 4;
		double lastLat, lastLon;
		for (int index = 1; index < count; ++index) {

			lastLat = decodeLat;
			lastLon = decodeLon;

			if (width == 2) {
				this.lats[index] = this.lats[index - 1]
						+ FdlibmMath.readShort(data, offset);
				this.lons[index] = this.lons[index - 1]
						+ FdlibmMath.readShort(data, offset + stride);
			} else if (width == 4) {
				this.lats[index] = this.lats[index - 1]
						+ FdlibmMath.readInt(data, offset);
				this.lons[index] = this.lons[index - 1]
						+ FdlibmMath.readInt(data, offset + stride);
			} else {
				throw new IllegalArgumentException("Width is invald");
			}

			offset += stride << 1;

			decodeLat = this.lats[index] / FACTOR;
			decodeLon = this.lons[index] / FACTOR;

			if (decodeLat < minLat) {
				minLat = decodeLat;
			}

			if (decodeLat > maxLat) {
				maxLat = decodeLat;
			}

			if (decodeLon < minLon) {
				minLon = decodeLon;
			}

			if (decodeLon > maxLon) {
				maxLon = decodeLon;
			}

			// Computed from the previous and current points and stored at index - 1.
			this.headingTenths[index - 1] = (int) (10.0 * GeoMath
					.distanceBearing(lastLat, lastLon, decodeLat, decodeLon, scratch));
			this.headings[index - 1] = scratch[0];
			this.headings[index] = -999.0;
		}
	}

	public final boolean isNear(double refLat, double refLon, double search) {
		// The longitude margin is search times the factor; at latitude 60 and search 0.01 it
		// reaches 0.02.
		final int scaleFactor = RouteShape.scaleFactor(refLat);
		boolean result = false;

		// An empty shape, including one built without data, is never near.
		if (this.count != 0) {
			if (refLat >= minLat - search) {
				if (refLat <= maxLat + search) {
					if (refLon >= minLon - scaleFactor * search) {
						if (refLon <= maxLon + scaleFactor * search) {
							result = true;
						}

					}

				}

			}

		}

		return result;
	}

	public final boolean isNearSegment(int index, double refLat, double refLon,
			double search) {
		int factor = RouteShape.scaleFactor(refLat);
		boolean result = false;

		// The last point starts no segment, so its index always gives false.
		if (index + 1 < this.count) {

			// Everything is compared in fixed-point ints, so the margins are truncated toward
			// zero.
			final int DELTA_LAT = (int) (search * 186413.51);
			final int DELTA_LON = (int) (search * 186413.51);
			final int rLat = (int) (refLat * 186413.51);
			final int rLon = (int) (refLon * 186413.51);

			int lat1 = this.lats[index];
			int lon1 = this.lons[index];
			int lat2 = this.lats[index + 1];
			int lon2 = this.lons[index + 1];

			int segMinLat = Math.min(lat1, lat2);
			int segMaxLat = Math.max(lat1, lat2);
			int segMinLon = Math.min(lon1, lon2);
			int segMaxLon = Math.max(lon1, lon2);

			if (rLat >= segMinLat - DELTA_LAT) {
				if (rLat <= segMaxLat + DELTA_LAT) {
					if (rLon >= segMinLon - DELTA_LON * factor) {
						if (rLon <= segMaxLon + DELTA_LON * factor) {
							return true;
						}

					}

				}

			}

		}

		return result;
	}

	public final boolean getPoint(int index, double[] lat, double[] lon,
			double[] heading, double[] normalDist) {
		boolean result = false;

		// Past the end, lat and lon get -999 and heading 0, and the result is false.
		if (index >= this.count) {

			if (lon != null) {
				lon[0] = -999.0;
			}

			if (lat != null) {
				lat[0] = -999.0;
			}

			if (heading != null) {
				heading[0] = 0.0;
			}

		} else {
			int ttcLon, ttcLat;
			result = true;

			// Coordinates are written only when both arrays are given; heading is written on its
			// own.
			if (lat != null && lon != null) {
				ttcLat = this.lats[index];
				ttcLon = this.lons[index];
				lat[0] = ttcLat / 186413.51;
				lon[0] = ttcLon / 186413.51;
			}

			if (heading != null) {
				heading[0] = this.headingTenths[index] / 10.0;
			}
		}

		return result;
	}

	public final double getLat(int index) {
		return lats[index] / 186413.51;
	}

	public final double getLon(int index) {
		return lons[index] / 186413.51;
	}

	public final int size() {
		return this.count;
	}

	@Override
	public final String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("Lat: ");
		// Lats and lons print as raw fixed-point ints, not divided back.
		for (int i = 0; i < lats.length; i++) {
			sb.append(lats[i]).append(" ");
		}
		sb.append("\n").append("Lon: ");
		for (int i = 0; i < lons.length; i++) {
			sb.append(lons[i]).append(" ");
		}
		sb.append("\n").append("Heading: ");
		for (int i = 0; i < headings.length; i++) {
			sb.append(headings[i]).append(" ");
		}
		sb.append("\n");

		return sb.toString();
	}

}

/*
 * Maps a point to its cell id at a given scale, or to that cell plus its distinct neighbours.
 */
package com.valtevo.trax.shared.coordref;

/**
 * Cuts the WGS84 world into a grid. At scale s (0..15) the latitudes -90..90 form 2^s rows and the
 * longitudes -180..180 form 2^(s+1) columns, so a cell is 180/2^s degrees wide and high (at 15,
 * about 600 m). A cell id is row * columns + column.
 */
public class GridCellCalculator {

	public int getGridCellId(double lat, double lng, byte scale) {
		// Scale must stay at 15 or below: there the largest id is 32767 * 65536 + 65535, exactly
		// the int maximum.
		int rows = 1 << scale;
		return cellId(row(lat, rows), col(lng, rows * 2), rows * 2);
	}

	/**
	 * @return the cell of the point first, then its neighbours (at most 8; columns wrap around the
	 *         date line, rows end at the poles)
	 */
	public int[] getGridCellIds(double lat, double lng, byte scale) {
		int rows = 1 << scale;
		int cols = rows * 2;
		int r = row(lat, rows);
		int c = col(lng, cols);
		int[] tmp = new int[9];
		int n = 0;
		tmp[n++] = cellId(r, c, cols);
		for (int dr = -1; dr <= 1; dr++) {
			for (int dc = -1; dc <= 1; dc++) {
				int nr = r + dr;
				if ((dr == 0 && dc == 0) || nr < 0 || nr >= rows)
					continue;
				int id = cellId(nr, (c + dc + cols) % cols, cols);
				boolean known = false;
				// Wrapping can land two neighbours on one cell, e.g. at scale 0 with 2 columns
				// both dc -1 and dc +1 give the other column, so repeats are skipped.
				for (int i = 0; i < n; i++)
					known |= tmp[i] == id;
				if (!known)
					tmp[n++] = id;
			}
		}
		int[] ids = new int[n];
		System.arraycopy(tmp, 0, ids, 0, n);
		return ids;
	}

	private static int row(double lat, int rows) {
		// Clamped so that lat 90 falls in the top row rather than one past it.
		int r = (int) Math.floor((lat + 90) / 180 * rows);
		return Math.max(0, Math.min(rows - 1, r));
	}

	private static int col(double lng, int cols) {
		int c = (int) Math.floor((lng + 180) / 360 * cols);
		// lng 180 gives cols and wraps to column 0; the double modulo keeps negative values in
		// range.
		return ((c % cols) + cols) % cols;
	}

	private static int cellId(int row, int col, int cols) {
		return row * cols + col;
	}
}

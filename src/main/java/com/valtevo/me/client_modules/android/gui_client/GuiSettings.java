/*
 * Holds the GUI sizes and GPS profile tables as static values. The pixel sizes start at their
 * density-1 values. setDensity recomputes them from dp, and it also sets the factor that getDDP
 * scales by.
 */
package com.valtevo.me.client_modules.android.gui_client;

/**
 * Sizes and GPS profiles of the GUI. The pixel sizes follow the screen density, which
 * PluginControl.applyLayout sets before any screen is built.
 */
public class GuiSettings {

	/** Minimum time between GPS fixes per profile (0 = off ... 3 = most precise), in ms. */
	public static final long[] GPS_PROFILES_MIN_INTERVALS = { 300000, 60000, 15000, 2000 };

	/** Minimum distance between GPS fixes per profile, in m. */
	public static final float[] GPS_PROFILES_MIN_DISTANCES = { 1000f, 200f, 50f, 5f };

	/** Screen density: pixels per density-independent pixel. */
	public static float SIZE_MULTIPLICATOR = 1f;

	/** Slowest drag in pixels per second that still counts as a fling. */
	public static int MIN_FLING_SPEED = 100;

	/** Overscroll in pixels over which a fading edge goes from none to full. */
	public static int FADING_EDGE_TRANSIENT_DISTANCE = 40;

	/** Distance in pixels a touch may move and still count as a click. */
	public static int CLICK_TOLERANCE = 15;

	/** Farthest distance in pixels from a map marker that still hits it. */
	public static int MAP_MAX_HIT_DISTANCE = 30;

	/**
	 * @return the given density-independent size in pixels.
	 */
	public static int getDDP(int dip) {
		// Rounds to the nearest pixel: at density 1.5, 15 dp gives 22.5 + 0.5 = 23 px.
		return (int) (dip * SIZE_MULTIPLICATOR + 0.5f);
	}

	public static void setDensity(float density) {
		// The factor must be set first, because each getDDP call below reads it.
		SIZE_MULTIPLICATOR = density;
		MIN_FLING_SPEED = getDDP(100);
		FADING_EDGE_TRANSIENT_DISTANCE = getDDP(40);
		CLICK_TOLERANCE = getDDP(15);
		MAP_MAX_HIT_DISTANCE = getDDP(30);
	}
}

/*
 * Abstraction over the map widget that the map screen and its overlays drive. It hands out the
 * view and the button row layout, moves and zooms the map, converts between coordinates and screen
 * pixels, and passes targets on for navigation or routing.
 */
package com.valtevo.me.client_modules.android.gui_client.map_screen;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.RelativeLayout;

import com.valtevo.trax.shared.shape.Coord;

/**
 * The map as the map screen and its overlays see it, whatever map widget shows it.
 */
public interface IMapView {

	/** @return the view to put on the screen */
	public View getView();

	/** @return where the screen's button row goes over the map, or null for no row */
	public RelativeLayout.LayoutParams getMapButtonsLayout();

	/** The overlay draws over the map and gets its touches first. */
	public void setOverlay(ABasicOverlay overlay);

	public void postInvalidate();

	public void cleanUp();

	/** Shows the area between the two corners. */
	public void animateTo(Coord upperLeft, Coord lowerRight);

	/** Centres the map on the position. */
	public void animateTo(Coord position);

	public boolean showStreetViewButton();

	/** Hands the target to a navigation app. */
	public void navigateTo(BasicMapScreen mapScreen, Coord target, String targetName);

	/** Shows the route to the target. */
	public void routeTo(BasicMapScreen mapScreen, Coord target, String targetName);

	public int getWidth();

	public int getHeight();

	public Context getContext();

	/** @return the screen position of the coordinate, in reuse if that is not null */
	public Point coord2Pixels(Coord position, Point reuse);

	/** @return the coordinate at the screen position, in reuse if that is not null */
	public Coord pixels2Coord(int x, int y, Coord reuse);

	/** Zooms in one step, keeping the given screen position where it is. */
	public void zoomInFixing(int x, int y);

	/** Moves the map by the given pixels. */
	public void scrollBy(int deltaX, int deltaY);
}

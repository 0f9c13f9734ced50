/*
 * Marker contract for the multi-marker overlay. It covers drawing at a screen point or on the
 * screen rim, remembering the point of the last drawing for tap tests, and flags for selection and
 * for being on the screen.
 */
package com.valtevo.me.client_modules.android.gui_client.map_screen.overlays;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.valtevo.trax.shared.shape.Coord;

/**
 * A marker of a multi-marker overlay. Its channel index ties it to the legend and its colour.
 */
public interface IMapMarker {

	/**
	 * Where the marker's foot is placed on the map.
	 */
	public Coord getCoord();

	public int getChannelIndex();

	public void setChannelIndex(int channelIndex);

	/** True if the marker was on the screen at the last drawing. */
	public boolean isCurrentlyPainted();

	public void setCurrentlyPainted(boolean currentlyPainted);

	public boolean isSelected();

	public void setSelected(boolean selected);

	public void setCarouselColor(int color);

	/**
	 * Draws the marker with its foot at the point.
	 * 
	 * @return true while it still animates and wants to be drawn again
	 */
	public boolean drawYourself(Canvas canvas, Point point);

	/** Keeps a copy of the point the marker was drawn at last. */
	public void setLastPaintPoint(Point point);

	public Point getLastPaintPoint();

	/** @return the size of the square around the marker drawn at the screen's rim that takes a tap */
	public float getRimClickRectSize();

	/** Draws the marker at a point of the screen's rim, for a marker off the screen. */
	public void drawOnRim(Canvas canvas, Point point);

	/** @return true if the marker drawn with its foot at (x, y) shows inside the clip */
	public boolean isPaintedIn(int x, int y, Rect clip);

	/** @return the squared distance of (x, y) to the marker as drawn last */
	public float getSquaredTapDistance(float x, float y);

	/**
	 * Releases what the marker holds when the overlay drops it.
	 */
	public void cleanUp();
}

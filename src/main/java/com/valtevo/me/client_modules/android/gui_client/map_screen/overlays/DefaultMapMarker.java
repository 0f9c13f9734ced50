/*
 * Draws an event marker as a dark grey stem from its foot up to a disk in the carousel colour,
 * outlined white when selected and dark grey otherwise. The same geometry answers the overlay's
 * clip and tap tests. drawYourself takes the disk size from getCurrentSize at the current time
 * less the appear delay. lastPaintPoint, set through setLastPaintPoint, lets getSquaredTapDistance
 * measure taps against where the marker was last shown. Markers off the screen are drawn as a bare
 * disk on the rim.
 */
package com.valtevo.me.client_modules.android.gui_client.map_screen.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.valtevo.me.client_modules.android.gui_client.GuiSettings;
import com.valtevo.trax.shared.shape.Coord;

/**
 * A pin with a disk in the marker's colour on top; the selected one is bigger and ringed white.
 * The disk grows in when it appears (see getCurrentSize), after the appear delay.
 */
public class DefaultMapMarker implements IMapMarker {

	/** Diameter of the colour disk of a marker that is not selected. */
	public static final float SMALL_MARKER_COLORDISK_SIZE = 16 * GuiSettings.SIZE_MULTIPLICATOR;

	/** The selected marker's disk is this much bigger. */
	private static final float SELECTED_FACTOR = 1.4f;

	/** Height of the pin's stem between its foot and the disk. */
	private static final float STEM_HEIGHT = 12 * GuiSettings.SIZE_MULTIPLICATOR;

	/**
	 * One Paint shared by every marker, so each drawing step sets style, stroke width and colour
	 * before it draws.
	 */
	private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	protected Coord coord;

	private int channelIndex;
	private boolean currentlyPainted;
	private boolean selected;
	private int carouselColor = Color.GRAY;
	/**
	 * setLastPaintPoint copies the coordinates into this object, so the caller may reuse its
	 * Point.
	 */
	private Point lastPaintPoint = new Point();
	private Object tag;

	/** Nanoseconds the appearing waits. */
	private long appearDelay = 0;

	public DefaultMapMarker(Context c) {
	}

	public void setAppearAnimationDelay(int nanoSeconds) {
		appearDelay = nanoSeconds;
	}

	/** @return the diameter of the colour disk at the given time; this marker has no animation */
	public float getCurrentSize(long nanoTime) {
		return SMALL_MARKER_COLORDISK_SIZE;
	}

	public void setCoord(Coord coord) {
		this.coord = coord;
	}

	public Coord getCoord() {
		return coord;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}

	public int getChannelIndex() {
		return channelIndex;
	}

	public void setChannelIndex(int channelIndex) {
		this.channelIndex = channelIndex;
	}

	public boolean isCurrentlyPainted() {
		return currentlyPainted;
	}

	public void setCurrentlyPainted(boolean currentlyPainted) {
		this.currentlyPainted = currentlyPainted;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setCarouselColor(int color) {
		carouselColor = color;
	}

	private float radius(float size) {
		// Half the size, times 1.4 when selected. With the small size 16·m, where m is the size
		// multiplicator, the radius is 8·m, or 11.2·m when selected.
		return (selected ? SELECTED_FACTOR : 1) * size / 2;
	}

	public boolean drawYourself(Canvas canvas, Point point) {
		// getCurrentSize sees a time earlier by appearDelay, so any growth it computes starts that
		// many nanoseconds later.
		float size = getCurrentSize(System.nanoTime() - appearDelay);
		float r = radius(size);
		float top = point.y - STEM_HEIGHT;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * GuiSettings.SIZE_MULTIPLICATOR);
		paint.setColor(Color.DKGRAY);
		canvas.drawLine(point.x, point.y, point.x, top, paint);
		// The disk's centre is one radius above the stem's top, so its lower edge touches the
		// stem.
		drawDisk(canvas, point.x, top - r, r);
		// True while getCurrentSize reports less than the full small size, which asks the caller
		// to draw again.
		return size < SMALL_MARKER_COLORDISK_SIZE;
	}

	private void drawDisk(Canvas canvas, float x, float y, float r) {
		// A radius of zero or less draws nothing, so a disk that has not grown yet stays
		// invisible.
		if (r <= 0)
			return;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(carouselColor);
		canvas.drawCircle(x, y, r, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * GuiSettings.SIZE_MULTIPLICATOR);
		paint.setColor(selected ? Color.WHITE : Color.DKGRAY);
		canvas.drawCircle(x, y, r, paint);
	}

	public void setLastPaintPoint(Point point) {
		lastPaintPoint.x = point.x;
		lastPaintPoint.y = point.y;
	}

	public Point getLastPaintPoint() {
		return lastPaintPoint;
	}

	public float getRimClickRectSize() {
		// The selected disk's diameter plus 8·m of slack, so the tap square holds the largest
		// disk.
		return SELECTED_FACTOR * SMALL_MARKER_COLORDISK_SIZE + 8 * GuiSettings.SIZE_MULTIPLICATOR;
	}

	public void drawOnRim(Canvas canvas, Point point) {
		drawDisk(canvas, point.x, point.y, radius(SMALL_MARKER_COLORDISK_SIZE));
	}

	public boolean isPaintedIn(int x, int y, Rect clip) {
		// Uses the selected radius whatever the state, so a marker counts as painted if its
		// largest form would touch the clip. The disk spans x ± r, and vertically the marker runs
		// from the foot at y up to y - STEM_HEIGHT - 2r.
		float r = SELECTED_FACTOR * SMALL_MARKER_COLORDISK_SIZE / 2;
		return x + r >= clip.left && x - r < clip.right && y >= clip.top && y - STEM_HEIGHT - 2 * r < clip.bottom;
	}

	public float getSquaredTapDistance(float x, float y) {
		Point p = getLastPaintPoint();
		float dx = p.x - x;
		// Measured to the disk's centre above the last foot point, using the radius for the
		// current selected state.
		float dy = p.y - STEM_HEIGHT - radius(SMALL_MARKER_COLORDISK_SIZE) - y;
		return dx * dx + dy * dy;
	}

	public void cleanUp() {
		tag = null;
	}
}

/*
 * Map overlays extend this class. The map calls draw after drawing itself and passes touches
 * through onTouchEvent first; subclasses fill in content drawing, taps, long presses and dragging
 * through the protected hooks. Each drawing refreshes tmpClipBounds and the rim markers, which the
 * following touches read, so hit tests rely on the last frame. A small state machine, together
 * with a delayed long-press callback on the main looper, decides which hook gets a gesture. A
 * position picked by hand goes to the engine and to GUI storage, and cleanUp cancels the pending
 * callback and drops the map.
 */
package com.valtevo.me.client_modules.android.gui_client.map_screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.valtevo.me.client_modules.android.gui_client.GuiSettings;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.tools.AndroidGuiStorageHandler;
import com.valtevo.me.client_modules.shared.DefaultOptions;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.Utilities;
import com.valtevo.me.client_modules.shared.gui.geocoder.IAddress;
import com.valtevo.trax.shared.coordref.WGS84;
import com.valtevo.trax.shared.shape.Coord;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the map screen's overlays. It draws the user's position (the real one and the one picked
 * by hand), the scale and the overlay's content over the map; content off the screen shows at the
 * screen's rim, where a tap moves the map to it. It sorts the map's touches: a tap goes to
 * handleTap (or to a rim marker), a long press on a spot the overlay takes
 * (longClickHit) starts dragging there (moveDragObject, draggingDone), and the user's own picked
 * position can be dragged to another place. Everything else moves the map.
 */
public abstract class ABasicOverlay {

	/** Interaction states: nothing, a finger down, the map moving under it, dragging. */
	protected static final byte STATE_IDLE = 0;
	protected static final byte STATE_TOUCHING = 1;
	protected static final byte STATE_MOVING_MAP = 2;
	protected static final byte STATE_DRAGGING = 3;

	/** Distance from the screen's rim of markers drawn there. */
	private static final int RIM_MARGIN = (int) (20 * GuiSettings.SIZE_MULTIPLICATOR);

	/** Pixels a trackball step moves the map. */
	private static final int TRACKBALL_SCROLL = (int) (30 * GuiSettings.SIZE_MULTIPLICATOR);

	protected IMapView mapView;

	/**
	 * Runs the long-press check on the main looper, the same thread the touch events arrive on.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper());

	/** The canvas's clip at the current drawing. */
	protected Rect tmpClipBounds = new Rect();

	protected Point tmpPoint = new Point();

	protected Coord tmpCoord = new Coord();

	/** The user's position as the app uses it: the picked one while positioning by hand. */
	protected Coord myPoint = new Coord();

	/** The device's own position; 0, 0 until there is one. */
	protected Coord realPoint = new Coord();

	/** Where a dragged object is drawn. */
	protected Point dragPaintPoint = new Point();

	/** Where the user's position was drawn last. */
	protected Point myPosDrawPoint = new Point(-1000, -1000);

	/**
	 * Chooses which hot spot the user's picture uses, and whether the device's own position is
	 * drawn beside it.
	 */
	protected boolean isManualPositioned = false;

	/** Space above the scale, below what covers the map's top. */
	protected int scaleTopPadding = 0;

	/** The rim markers drawn at the current drawing, which take taps. */
	protected List<RimClickObject> activeRimObjects = new ArrayList<RimClickObject>();

	/**
	 * Markers from earlier drawings, kept for reuse. Each draw moves all active markers here and
	 * drawLocation takes them back through getNewRimObject, so once the pool is filled no markers
	 * are allocated per frame.
	 */
	private final List<RimClickObject> rimObjectPool = new ArrayList<RimClickObject>();

	private Drawable myPositionDrawable;
	private Drawable realPositionDrawable;
	private Drawable offScreenArrow;
	private Point myPositionHotSpot = new Point();
	private Point myPositionManualHotSpot = new Point();
	private Point realPositionHotSpot = new Point();

	/**
	 * Set only through bearingChanged; the line is drawn only while this is on and the user's
	 * position is on the screen.
	 */
	private boolean compassActive = false;
	private float bearing = 0;

	/**
	 * Changed only through switchState, so onInteractionStateSwitched sees every change exactly
	 * once.
	 */
	private byte interactionState = STATE_IDLE;
	/** True while the user's own picked position is dragged. */
	private boolean draggingMyPosition = false;
	/**
	 * Where the finger went down. The move tolerance and the long-press hit tests both measure
	 * from here.
	 */
	private final PointF downPoint = new PointF();
	/** The position of the rim marker the finger went down on, or null. */
	private Coord rimTarget;
	private final Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Posted on a down that is not taken at once. It is removed on a move beyond the tolerance, on
	 * up, cancel, onPause and cleanUp, so it fires only for a finger held still.
	 */
	private final Runnable longPress = new Runnable() {
		public void run() {
			longPressed();
		}
	};

	/**
	 * A marker drawn at the screen's rim and the square around it that takes a tap.
	 */
	public static class RimClickObject {
		public final Coord coord = new Coord();
		public final Rect rect = new Rect();
	}

	public ABasicOverlay(IMapView mapView) {
		this.mapView = mapView;
		// One picture serves both positions, with its centre as hot spot. The device's copy is
		// mutated so that lowering its alpha leaves the user's picture unchanged.
		Drawable position = ResourceTranslator.getDrawable(mapView.getContext(), "ic_maps_indicator_current_position");
		setMyPositionDrawable(position);
		int w = position.getIntrinsicWidth() / 2, h = position.getIntrinsicHeight() / 2;
		setMyPositionDrawableHotSpot(w, h);
		setMyPositionManualDrawableHotSpot(w, h);
		realPositionDrawable = ResourceTranslator.getDrawable(mapView.getContext(), "ic_maps_indicator_current_position").mutate();
		realPositionDrawable.setAlpha(110);
		setRealPositionDrawableHotSpot(w, h);
		offScreenArrow = ResourceTranslator.getDrawable(mapView.getContext(), "aq_map_arrow_y");
		scalePaint.setTextSize(12 * GuiSettings.SIZE_MULTIPLICATOR);
		scalePaint.setStrokeWidth(2 * GuiSettings.SIZE_MULTIPLICATOR);
		// Takes the engine's positions at once, so the first drawing already has them.
		updateUserPosition();
	}

	// ------------------------------------------------------------------ drawing

	/**
	 * Draws the overlay; the map calls it after drawing itself.
	 */
	public void draw(Canvas canvas, IMapView mapView, boolean shadow) {
		if (shadow || this.mapView == null)
			return;
		// The clip is read first, because the rim, the on-screen checks and the scale all measure
		// against it.
		canvas.getClipBounds(tmpClipBounds);
		// Last frame's markers go back to the pool before this drawing adds new ones, so taps hit
		// only markers that are drawn now.
		rimObjectPool.addAll(activeRimObjects);
		activeRimObjects.clear();
		// Either drawing hook can ask for another frame; a single postInvalidate covers both.
		boolean again = false;
		if (!shouldDrawUserLocationOnTop())
			drawUserLocation(canvas, mapView);
		again |= drawContent(canvas, mapView);
		if (shouldDrawUserLocationOnTop())
			drawUserLocation(canvas, mapView);
		again |= drawOnTop(canvas, mapView);
		drawScale(canvas, mapView);
		if (again)
			mapView.postInvalidate();
	}

	private void drawUserLocation(Canvas canvas, IMapView mapView) {
		Point hotSpot = isManualPositioned ? myPositionManualHotSpot : myPositionHotSpot;
		// While positioning by hand, the device's own position is also drawn, translucent, so both
		// places are visible.
		if (isManualPositioned && isSet(realPoint) && realPositionDrawable != null)
			drawLocation(canvas, mapView, realPoint, realPositionDrawable, realPositionHotSpot, null);
		// While dragged, the picture follows the finger's pixel, and the drawn point is updated so
		// the compass line and the hit test follow it.
		if (draggingMyPosition) {
			myPosDrawPoint.set(dragPaintPoint.x, dragPaintPoint.y);
			drawAt(canvas, myPositionDrawable, dragPaintPoint, hotSpot);
		} else if (isSet(myPoint) && myPositionDrawable != null) {
			mapView.coord2Pixels(myPoint, myPosDrawPoint);
			drawLocation(canvas, mapView, myPoint, myPositionDrawable, hotSpot, offScreenArrow);
		} else {
			// With no position, the drawn point is moved far off the screen, so isNear and
			// isOnScreen fail for it.
			myPosDrawPoint.set(-1000, -1000);
		}
		if (compassActive && isSet(myPoint) && isOnScreen(myPosDrawPoint)) {
			// the direction the device points to
			scalePaint.setColor(Color.BLUE);
			// Bearing counts clockwise from up, since screen y grows downwards: 0 draws the line
			// straight up and 90 draws it to the right.
			double a = Math.toRadians(bearing);
			float length = 25 * GuiSettings.SIZE_MULTIPLICATOR;
			canvas.drawLine(myPosDrawPoint.x, myPosDrawPoint.y, (float) (myPosDrawPoint.x + length * Math.sin(a)),
					(float) (myPosDrawPoint.y - length * Math.cos(a)), scalePaint);
		}
	}

	private boolean isOnScreen(Point p) {
		return tmpClipBounds.contains(p.x, p.y);
	}

	private static void drawAt(Canvas canvas, Drawable drawable, Point p, Point hotSpot) {
		drawable.setBounds(p.x - hotSpot.x, p.y - hotSpot.y, p.x - hotSpot.x + drawable.getIntrinsicWidth(),
				p.y - hotSpot.y + drawable.getIntrinsicHeight());
		drawable.draw(canvas);
	}

	/**
	 * Draws the drawable with its hot spot at the position, or, if that is off the screen, the
	 * arrow at the rim towards it (a tap there moves the map to the position).
	 */
	protected void drawLocation(Canvas canvas, IMapView mapView, Coord position, Drawable drawable, Point hotSpot,
			Drawable offScreenArrow) {
		if (position == null || drawable == null)
			return;
		Point p = mapView.coord2Pixels(position, new Point());
		Rect bounds = new Rect(p.x - hotSpot.x, p.y - hotSpot.y, p.x - hotSpot.x + drawable.getIntrinsicWidth(),
				p.y - hotSpot.y + drawable.getIntrinsicHeight());
		// The picture is drawn if any part of it touches the clip; only a picture wholly outside
		// becomes a rim arrow.
		if (Rect.intersects(bounds, tmpClipBounds)) {
			drawable.setBounds(bounds);
			drawable.draw(canvas);
		} else if (offScreenArrow != null) {
			Point rim = new Point();
			getRimLocation(canvas, p, rim);
			// Angle from the screen's centre to the position, in degrees as Canvas.rotate takes
			// them: 0 points right and 90 points down.
			float angle = (float) Math.toDegrees(Math.atan2(p.y - tmpClipBounds.exactCenterY(), p.x - tmpClipBounds.exactCenterX()));
			int w = offScreenArrow.getIntrinsicWidth(), h = offScreenArrow.getIntrinsicHeight();
			// save and restore keep the rotation to the arrow alone.
			canvas.save();
			// the arrow points right; it is turned towards the position
			canvas.rotate(angle, rim.x, rim.y);
			offScreenArrow.setBounds(rim.x - w / 2, rim.y - h / 2, rim.x - w / 2 + w, rim.y - h / 2 + h);
			offScreenArrow.draw(canvas);
			canvas.restore();
			RimClickObject rimObject = getNewRimObject();
			rimObject.coord.set(position);
			int size = Math.max(w, h);
			// The tap square is twice the arrow's larger side wide and centred on it, so the tap
			// need not be exact.
			rimObject.rect.set(rim.x - size, rim.y - size, rim.x + size, rim.y + size);
			activeRimObjects.add(rimObject);
		}
	}

	/**
	 * Puts into out the point of the screen's rim (a margin inside it) on the way from the
	 * screen's centre to in.
	 */
	protected void getRimLocation(Canvas canvas, Point in, Point out) {
		float cx = tmpClipBounds.exactCenterX(), cy = tmpClipBounds.exactCenterY();
		float dx = in.x - cx, dy = in.y - cy;
		// Taking the max with 1 keeps the box from being empty or negative on a very small clip.
		float halfW = Math.max(1, tmpClipBounds.width() / 2f - RIM_MARGIN);
		float halfH = Math.max(1, tmpClipBounds.height() / 2f - RIM_MARGIN);
		// The vector from the centre is scaled by whichever factor first reaches the inner box.
		// Example: a 400 by 800 clip with a margin of 20 has its centre at 200, 400; the point
		// 800, 400 gives dx 600, halfW 180, t 0.3, and out 380, 400.
		float t = Math.min(dx == 0 ? Float.MAX_VALUE : halfW / Math.abs(dx), dy == 0 ? Float.MAX_VALUE : halfH / Math.abs(dy));
		// A point already inside the box stays where it is.
		t = Math.min(t, 1);
		out.set((int) (cx + t * dx), (int) (cy + t * dy));
	}

	protected RimClickObject getNewRimObject() {
		// Taking from the end of the pool means the removal shifts nothing in the list.
		return rimObjectPool.isEmpty() ? new RimClickObject() : rimObjectPool.remove(rimObjectPool.size() - 1);
	}

	/**
	 * Draws the scale at the top left: a bar of a round length of about a quarter of the map's
	 * width.
	 */
	protected void drawScale(Canvas canvas, IMapView mapView) {
		int width = tmpClipBounds.width();
		if (width <= 0)
			return;
		int y = tmpClipBounds.top + scaleTopPadding + (int) (20 * GuiSettings.SIZE_MULTIPLICATOR);
		// Measures the ground distance covered by the left quarter of the width along the scale's
		// own row.
		Coord a = mapView.pixels2Coord(0, y, new Coord());
		Coord b = mapView.pixels2Coord(width / 4, y, new Coord());
		double meters = WGS84.getInstance().getDistanceFast(a, b);
		// Written as not-greater-than-zero so that NaN also fails, and an unusable distance draws
		// no scale.
		if (!(meters > 0))
			return;
		// Rounds down to 1, 2 or 5 times a power of ten. Example: 3700 m gives 1000, then 2000,
		// since 5000 is too large and 2000 fits; the bar is then width / 4 times 2000 / 3700, a
		// little over half the quarter.
		double round = Math.pow(10, Math.floor(Math.log10(meters)));
		if (round * 5 <= meters)
			round *= 5;
		else if (round * 2 <= meters)
			round *= 2;
		// round never exceeds meters, so the bar is never longer than the measured quarter.
		int length = (int) (width / 4 * round / meters);
		int x = tmpClipBounds.left + (int) (10 * GuiSettings.SIZE_MULTIPLICATOR);
		scalePaint.setColor(Color.BLACK);
		canvas.drawLine(x, y, x + length, y, scalePaint);
		canvas.drawLine(x, y - 5 * GuiSettings.SIZE_MULTIPLICATOR, x, y, scalePaint);
		canvas.drawLine(x + length, y - 5 * GuiSettings.SIZE_MULTIPLICATOR, x + length, y, scalePaint);
		// The label shows the rounded length, in non-metric units when the metric option is off.
		canvas.drawText(Utilities.metersToString((float) round, !DefaultOptions.USE_METRIC_SYSTEM), x + 3, y - 4, scalePaint);
	}

	/**
	 * Draws the overlay's content.
	 * 
	 * @return true if it wants to be drawn again (an animation runs)
	 */
	protected abstract boolean drawContent(Canvas canvas, IMapView mapView);

	/** Draws over the content and the user's position. @return true to be drawn again */
	protected boolean drawOnTop(Canvas canvas, IMapView mapView) {
		return false;
	}

	/** True to draw the user's position over the content. */
	protected boolean shouldDrawUserLocationOnTop() {
		return true;
	}

	// ------------------------------------------------------------------ touches

	/**
	 * @return true if the overlay took the touch (the map does not get it then)
	 */
	public boolean onTouchEvent(MotionEvent event, IMapView mapView) {
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downPoint.set(x, y);
			// The picked position can be grabbed at once, without a long press. This works only
			// while positioning by hand and within the hit distance of where it was last drawn.
			if (draggingUserPosition() && isManualPositioned && isNear(myPosDrawPoint, x, y)) {
				draggingMyPosition = true;
				dragPaintPoint.set((int) x, (int) y);
				switchState(STATE_DRAGGING);
				return true;
			}
			switchState(STATE_TOUCHING);
			// A down on a rim marker is taken whole, so the map does not move and no long press is
			// scheduled.
			RimClickObject rim = rimObjectAt(x, y);
			rimTarget = rim == null ? null : new Coord(rim.coord);
			if (rimTarget != null)
				return true;
			// Otherwise the map gets the finger too, while the long-press check waits for the
			// system's timeout.
			handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
			return false;
		case MotionEvent.ACTION_MOVE:
			if (interactionState == STATE_DRAGGING) {
				dragPaintPoint.set((int) x, (int) y);
				// Dragging the user's own position only moves where it is painted; its new place
				// is set on release.
				if (!draggingMyPosition)
					moveDragObject(mapView.pixels2Coord((int) x, (int) y, new Coord()));
				mapView.postInvalidate();
				return true;
			}
			// Moving beyond the click tolerance turns the touch into a map pan and cancels the
			// long press, so it can no longer become a tap or a drag.
			if (interactionState == STATE_TOUCHING && Math.hypot(x - downPoint.x, y - downPoint.y) > GuiSettings.CLICK_TOLERANCE) {
				handler.removeCallbacks(longPress);
				switchState(STATE_MOVING_MAP);
			}
			return false;
		case MotionEvent.ACTION_UP:
			handler.removeCallbacks(longPress);
			// The state is saved before resetting to idle, so the branches below know what the
			// gesture was.
			byte state = interactionState;
			switchState(STATE_IDLE);
			if (state == STATE_DRAGGING) {
				if (draggingMyPosition) {
					draggingMyPosition = false;
					myPositionDropped(event);
				} else {
					draggingDone(event);
				}
				mapView.postInvalidate();
				return true;
			}
			if (state == STATE_TOUCHING && rimTarget != null) {
				// the map did not get the finger: the rim marker's position is shown
				mapView.animateTo(rimTarget);
				rimTarget = null;
				return true;
			}
			// Only a touch that never moved beyond the tolerance or dragged counts as a tap.
			if (state == STATE_TOUCHING)
				return handleTap(x, y);
			return false;
		case MotionEvent.ACTION_CANCEL:
			// A cancel drops a drag without calling draggingDone or moving the position.
			handler.removeCallbacks(longPress);
			draggingMyPosition = false;
			switchState(STATE_IDLE);
			return false;
		}
		return false;
	}

	private RimClickObject rimObjectAt(float x, float y) {
		// Searched from the last marker back, so where squares overlap, the one drawn latest, on
		// top, wins.
		for (int i = activeRimObjects.size() - 1; i >= 0; i--) {
			if (activeRimObjects.get(i).rect.contains((int) x, (int) y))
				return activeRimObjects.get(i);
		}
		return null;
	}

	private boolean isNear(Point p, float x, float y) {
		return Math.hypot(p.x - x, p.y - y) < GuiSettings.MAP_MAX_HIT_DISTANCE;
	}

	private void switchState(byte nuState) {
		byte old = interactionState;
		// Switching to the same state is ignored, so the hook fires only on real changes.
		if (old != nuState) {
			interactionState = nuState;
			onInteractionStateSwitched(old, nuState);
		}
	}

	/**
	 * A long press: on the user's position the overlay may take it (realPosLongClicked); on a
	 * spot the overlay takes (longClickHit) dragging starts there; else elementLongClicked.
	 */
	private void longPressed() {
		IMapView mapViewCopy = mapView;
		// The callback can still run after the gesture has turned into a pan, or after cleanUp; in
		// those cases it does nothing.
		if (interactionState != STATE_TOUCHING || mapViewCopy == null)
			return;
		// Checked first, so a long press near the user's position goes to realPosLongClicked
		// before any drag, when the subclass takes it.
		if (isNear(myPosDrawPoint, downPoint.x, downPoint.y) && realPosLongClicked())
			return;
		if (longClickHit(new PointF(downPoint.x, downPoint.y))) {
			dragPaintPoint.set((int) downPoint.x, (int) downPoint.y);
			switchState(STATE_DRAGGING);
			// The dragged object is moved to the press point at once, so it jumps under the
			// finger.
			moveDragObject(mapViewCopy.pixels2Coord((int) downPoint.x, (int) downPoint.y, new Coord()));
			mapViewCopy.postInvalidate();
		} else {
			elementLongClicked();
		}
	}

	/** The user let go of his dragged position: there it is now, or back at the real one. */
	private void myPositionDropped(MotionEvent event) {
		// Releasing within the hit distance of the device's own position ends positioning by hand,
		// if the subclass allows it; anywhere else, the drop point becomes the picked position.
		Point real = mapView.coord2Pixels(realPoint, new Point());
		if (shouldRevertToRealPosition() && isSet(realPoint) && isNear(real, event.getX(), event.getY()))
			revertToRealPositioning();
		else
			setManualPositionTo(mapView.pixels2Coord((int) event.getX(), (int) event.getY(), null));
	}

	/** @return the interaction state; 3 while something is dragged */
	protected byte getInteractionState() {
		return interactionState;
	}

	protected void onInteractionStateSwitched(byte oldState, byte nuState) {
	}

	/** @return true if the tap was taken */
	public abstract boolean handleTap(float x, float y);

	/** A long press on nothing the overlay drags. @return true if taken */
	protected abstract boolean elementLongClicked();

	/** A long press on the user's position. @return true if taken */
	protected boolean realPosLongClicked() {
		return false;
	}

	/** @return true if a long press at the point starts dragging (moveDragObject) */
	protected boolean longClickHit(PointF clickPos) {
		return false;
	}

	/** @return true if the user may drag his picked position */
	protected boolean draggingUserPosition() {
		return true;
	}

	/** The dragged object is at the position now. */
	protected void moveDragObject(Coord position) {
	}

	/** The dragged object was let go. */
	protected void draggingDone(MotionEvent event) {
	}

	/** @return true if the user's position dropped on the real one ends positioning by hand */
	protected boolean shouldRevertToRealPosition() {
		return true;
	}

	/** Moves the map with the trackball. @return true if taken */
	public boolean onTrackballEvent(MotionEvent event, IMapView mapView) {
		// Trackball steps are scaled into pixels, and the event is always reported as taken.
		mapView.scrollBy((int) (event.getX() * TRACKBALL_SCROLL), (int) (event.getY() * TRACKBALL_SCROLL));
		return true;
	}

	// ------------------------------------------------------------------ the user's position

	public void setManualPositioned(boolean nowManualPositioned) {
		isManualPositioned = nowManualPositioned;
		updateUserPosition();
		requestRepaint();
	}

	/** Takes the engine's positions. */
	public void updateUserPosition() {
		Coord real = PushPluginController.instance().getLatestRealPosition();
		Coord mine = PushPluginController.instance().getLatestPosition();
		// A missing position leaves the previous one in place, so the drawing keeps the last known
		// spot.
		if (real != null)
			realPoint.set(real);
		if (mine != null)
			myPoint.set(mine);
	}

	/**
	 * The user picked this as his position: the engine, switched to positioning by hand if it is
	 * not yet, uses and reports it, and it is kept for the next start.
	 */
	protected void setManualPositionTo(Coord position) {
		if (position == null)
			return;
		// The engine is switched only when it is not positioning by hand already.
		if (!PushPluginController.instance().getCurrentStatus().isManuallyPositioning())
			PushPluginController.instance().toggleManualPositioning(true);
		PushPluginController.instance().setManualPosition(position);
		AndroidGuiStorageHandler storage = AndroidGuiStorageHandler.instance();
		if (storage != null) {
			storage.setFakePosition(position);
			storage.setUseFakePosition(true);
		}
		// Updated here at once, so the next drawing shows the pick without waiting for
		// updateUserPosition.
		myPoint.set(position);
		IMapView mapViewCopy = mapView;
		if (mapViewCopy != null)
			mapViewCopy.postInvalidate();
	}

	/** The device's own position counts again. */
	protected void revertToRealPositioning() {
		PushPluginController.instance().toggleManualPositioning(false);
		AndroidGuiStorageHandler storage = AndroidGuiStorageHandler.instance();
		if (storage != null)
			storage.setUseFakePosition(false);
		// setManualPositioned then reloads the engine's positions and asks for a repaint.
		setManualPositioned(false);
	}

	protected void setMyPositionDrawable(Drawable drawable) {
		myPositionDrawable = drawable;
	}

	protected void setMyPositionDrawableHotSpot(int x, int y) {
		myPositionHotSpot.set(x, y);
	}

	protected void setMyPositionManualDrawableHotSpot(int x, int y) {
		myPositionManualHotSpot.set(x, y);
	}

	protected void setRealPositionDrawableHotSpot(int x, int y) {
		realPositionHotSpot.set(x, y);
	}

	/** The compass: the direction the device points to, drawn at the user's position. */
	public void bearingChanged(boolean active, float degrees) {
		compassActive = active;
		bearing = degrees;
		IMapView mapViewCopy = mapView;
		if (mapViewCopy != null)
			mapViewCopy.postInvalidate();
	}

	/** @return false for 0, 0: no position */
	protected static boolean isSet(Coord c) {
		return c != null && (c.getLat() != 0 || c.getLon() != 0);
	}

	// ------------------------------------------------------------------ the screen's parts

	/** Puts the corners of what the overlay shows into the two coordinates. */
	public abstract void getContentBoundingCoordinates(Coord upperLeft, Coord lowerRight);

	/** The content changed: it is taken again (called on the UI thread). */
	public abstract void invalidateContentSynch();

	/** Draws again, from any thread. */
	public abstract void requestRepaint();

	protected abstract void doCleanUp();

	public void cleanUp() {
		// The pending long press is removed first, so it cannot run after the subclass has cleaned
		// up. mapView is cleared last, so doCleanUp can still use it.
		handler.removeCallbacks(longPress);
		doCleanUp();
		mapView = null;
	}

	protected void onResume() {
		updateUserPosition();
	}

	protected void onPause() {
		// A pending long press is dropped so it cannot fire while the screen is paused.
		handler.removeCallbacks(longPress);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** @return the overlay's own dialog of the id, or null */
	public Dialog onCreateDialog(int id) {
		return null;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	public void enrichMenu(Activity activity, Menu menu) {
	}

	/** True if the overlay has a footer of its own under the map. */
	protected boolean hasContentFooter() {
		return false;
	}

	/**
	 * Defaults the screen reads to shape its buttons, menus, quick tips and search bar; an overlay
	 * overrides only the ones it needs.
	 */
	public boolean showRouteButton() {
		return false;
	}

	public boolean showNavigateToMenuItem() {
		return false;
	}

	public boolean showGotoMenu() {
		return true;
	}

	public boolean alwaysShowSearchBar() {
		return false;
	}

	public boolean shouldShowQuicktip(byte quickTip) {
		return true;
	}

	/** True if the overlay searches itself (doSearch) instead of the screen's geocoder search. */
	public boolean hasSearchResultFinder() {
		return false;
	}

	public void doSearch(String searchString) {
	}

	/** @return who gets the geocoder's raw answers, or null for the screen's result dialogs */
	public ISearchResultHandler getSearchResultHandler() {
		return null;
	}

	/** The user chose this search result: the map shows it. */
	public void handleSearchResult(IAddress address) {
		IMapView mapViewCopy = mapView;
		// A result without a map or a position is ignored.
		if (mapViewCopy != null && address != null && address.getPosition() != null)
			mapViewCopy.animateTo(address.getPosition());
	}

	/** @return where navigation goes, or null */
	public Coord getNavigationTarget() {
		return null;
	}

	public String getNavigationTargetName() {
		return "";
	}

	/**
	 * No legend by default: zero frames.
	 */
	public int getLegendFrameCount() {
		return 0;
	}

	/** Selects the legend's entry. */
	public void changeIndex(int index, boolean focus) {
	}

	public int getColorToLegendIndex(int index) {
		return 0;
	}
}

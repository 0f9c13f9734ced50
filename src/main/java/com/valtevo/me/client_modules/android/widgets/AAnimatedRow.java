/*
 * Adds lazy layout and a touch highlight to the folding row. Both the height that the fold
 * animation needs and every paint go through layoutIfNeeded. It runs the subclass's doLayout only
 * when the width has changed or layoutDirty is set; the subclass then reports its height and
 * paints. The touch handling only tracks the highlight and returns false, so the list still
 * decides what counts as a click.
 */
package com.valtevo.me.client_modules.android.widgets;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.valtevo.me.client_modules.android.gui_client.GuiSettings;

/**
 * A row that lays its content out for the list's width and shows when it is touched.
 */
public abstract class AAnimatedRow extends AExpandingListRow {

	/** True while a finger rests on the row. */
	protected boolean touched = false;
	/** True if the content must be laid out again before it is measured or painted. */
	protected boolean layoutDirty = true;
	/**
	 * Where and when the last touch went down; countsAsClick compares later events with this
	 * point.
	 */
	protected float downX;
	protected float downY;
	protected long touchDownTime;
	/**
	 * Width used by the last layout; -1 forces a layout the first time.
	 */
	private int layoutWidth = -1;

	/**
	 * Lays the content out for the given width; getContentHeight() then gives its height.
	 */
	protected abstract void doLayout(int rowWidth);

	protected abstract boolean doPaint(Canvas c, int xOffset, int topY, int contentWidth, boolean moving,
	    boolean selected);

	protected abstract int getContentHeight();

	@Override
	protected int getExpandedHeight(boolean recompute) {
		// Without recompute, the height from the last layout is returned. With no container the
		// list width is unknown, so no layout happens then.
		if (recompute) {
			DynamicListView list = containerList;
			if (list != null) {
				layoutIfNeeded(list.getWidth());
			}
		}
		// Clamped so that a negative content height never gives a negative row height.
		return Math.max(0, getContentHeight());
	}

	private void layoutIfNeeded(int width) {
		// A width of 0 or less, as before the host is measured, skips the layout and leaves the
		// dirty flag set.
		if (width > 0 && (layoutDirty || width != layoutWidth)) {
			layoutWidth = width;
			// Cleared first: doLayout may set it again if the content changed its size.
			layoutDirty = false;
			doLayout(width);
		}
	}

	@Override
	public boolean paint(Canvas c, int xOffset, int topY, int contentWidth, boolean moving, boolean selected) {
		layoutIfNeeded(contentWidth);
		// The non-short-circuit OR always runs doPaint, and a running fold keeps asking for
		// repaints even when the content needs none.
		return doPaint(c, xOffset, topY, contentWidth, moving, selected) | isAnimating();
	}

	public void setNowTouched(boolean nowTouched) {
		// Repaints only on a change, so repeated move events do not flood the list with
		// invalidations.
		if (touched != nowTouched) {
			touched = nowTouched;
			postInvalidate();
		}
	}

	/**
	 * @return true if the event lies within the click tolerance of where the touch went down.
	 */
	protected boolean countsAsClick(MotionEvent event) {
		float dx = event.getX() - downX;
		float dy = event.getY() - downY;
		// Compared as squares to avoid a square root: with a tolerance of 10, a move of 6 by 8
		// gives 100 and still counts as a click.
		return dx * dx + dy * dy <= GuiSettings.CLICK_TOLERANCE * GuiSettings.CLICK_TOLERANCE;
	}

	/**
	 * Shows the touch: the row is highlighted from touch-down until the finger moves away or
	 * lifts. The click itself is left to the list.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			touchDownTime = System.currentTimeMillis();
			setNowTouched(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!countsAsClick(event)) {
				setNowTouched(false);
			}
			break;
		// Up, cancel and any other action end the highlight.
		default:
			setNowTouched(false);
		}
		// Always false, so the list's own tap handling goes on to activate the row.
		return false;
	}
}

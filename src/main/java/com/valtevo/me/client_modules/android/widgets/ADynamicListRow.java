/*
 * Gives list rows their common plumbing. DynamicListView sets the back reference to the list when
 * the row is added and clears it when the row is removed. activated forwards to the click
 * listener, and there are helpers that paint the background and the separator. The input handlers
 * here consume nothing, so subclasses override only what they use. cleanUp drops all references
 * before the subclass's doCleanUp runs.
 */
package com.valtevo.me.client_modules.android.widgets;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.valtevo.me.client_modules.android.gui_client.accessibility.AccessibilityEventWrapper;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;

/**
 * Base of the list rows: the container list, the click listener, the background and the
 * separator line under the row.
 */
public abstract class ADynamicListRow implements IDynamicListRow {

	/**
	 * One Paint shared by all rows; its colour is set again before each draw.
	 */
	private static final Paint separatorPaint = new Paint();

	/**
	 * Null while the row is in no list; it is read into a local before use because the list can
	 * clear it when it removes the row.
	 */
	protected DynamicListView containerList;
	private IRowClickListener rowClickListener;
	private IDrawable background;

	/**
	 * Told when a row is clicked.
	 */
	public static interface IRowClickListener {
		public void onClicked(IDynamicListRow clickedRow);
	}

	public void setRowClickListener(IRowClickListener nuListener) {
		rowClickListener = nuListener;
	}

	public void setBackground(IDrawable nuBackground) {
		background = nuBackground;
	}

	@Override
	public void setContainerList(DynamicListView list) {
		containerList = list;
	}

	@Override
	public void activated() {
		// Copied to a local so that a cleanUp between the check and the call cannot null it.
		IRowClickListener listener = rowClickListener;
		if (listener != null) {
			listener.onClicked(this);
		}
	}

	@Override
	public boolean isOpaque() {
		// Without a background the row paints nothing under its content, so whatever lies behind
		// it must be painted first.
		return background != null;
	}

	@Override
	public void setFocused(boolean hasFocus) {
	}

	/**
	 * Paints the background, or the selection colour if the row is selected.
	 */
	protected void drawBackground(Canvas c, int xOffset, int topY, int contentWidth, boolean selected) {
		if (selected) {
			// drawColor fills the whole current clip, which the list sets to the row's rectangle.
			c.drawColor(PluginColors.selectionColor);
		} else if (background != null) {
			// The bounds are relative to the row; the offsets passed to paint put it in place.
			background.setBounds(0, 0, contentWidth, getHeight(false));
			background.paint(c, xOffset, topY, false);
		}
	}

	/**
	 * Draws the one pixel line at the bottom of the row.
	 */
	protected void drawSeparator(Canvas c, int xOffset, int topY, int contentWidth) {
		// The last pixel row inside the row's height: a top of 100 and a height of 48 draw the
		// line at y 147.
		int y = topY + getHeight(false) - 1;
		// The colour is read on every draw, so a change in PluginColors shows on the next paint.
		separatorPaint.setColor(PluginColors.shadowColorLight);
		c.drawLine(xOffset, y, xOffset + contentWidth, y, separatorPaint);
	}

	/**
	 * Adds what a screen reader says about this row.
	 */
	public void populateAccessibilityEvent(AccessibilityEventWrapper ae) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return false;
	}

	/**
	 * Asks the container list to paint again. Safe from any thread.
	 */
	public void postInvalidate() {
		DynamicListView list = containerList;
		if (list != null) {
			list.postInvalidate();
		}
	}

	@Override
	public void cleanUp() {
		// The listener, background and list are dropped before doCleanUp, so a subclass cannot use
		// them there.
		rowClickListener = null;
		background = null;
		containerList = null;
		doCleanUp();
	}

	/**
	 * Frees what the subclass holds.
	 */
	protected abstract void doCleanUp();
}

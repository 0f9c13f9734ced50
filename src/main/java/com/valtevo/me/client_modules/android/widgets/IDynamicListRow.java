/*
 * Contract between a DynamicListView and its rows, covering sizing, painting at an offset, input,
 * focus, activation and the row's lifecycle.
 */
package com.valtevo.me.client_modules.android.widgets;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * A row of a {@link DynamicListView}. The list lays the rows out one below the other, paints
 * them into its canvas and hands them the input that falls on them.
 */
public interface IDynamicListRow {

	/**
	 * @param recompute
	 *            true during the list's layout pass, when the row may measure itself again;
	 *            false returns the height last computed.
	 */
	public int getHeight(boolean recompute);

	/**
	 * Paints the row with its top left at (xOffset, topY) of the list's canvas. The canvas is
	 * clipped to the row.
	 * 
	 * @param moving
	 *            true while the list scrolls, so the row may paint quickly.
	 * @param selected
	 *            true if the row is the list's focused row.
	 * @return true if the row wants to be painted again soon (an animation runs).
	 */
	public boolean paint(Canvas c, int xOffset, int topY, int contentWidth, boolean moving, boolean selected);

	/**
	 * If false, the list paints its background behind the row first.
	 */
	public boolean isOpaque();

	/**
	 * Touch events of a gesture that started on this row, in the list's canvas coordinates.
	 * 
	 * @return true if the row used the event.
	 */
	public boolean onTouchEvent(MotionEvent event);

	/**
	 * Key input for the row, with a boolean result like the other input methods.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event);

	public boolean onKeyUp(int keyCode, KeyEvent event);

	public boolean onTrackballEvent(MotionEvent event);

	/**
	 * The row was clicked, or activated with the centre key while focused.
	 */
	public void activated();

	/**
	 * The row became, or stopped being, the list's focused row.
	 */
	public void setFocused(boolean hasFocus);

	/**
	 * Set by the list when the row is added, and to null when it is removed.
	 */
	public void setContainerList(DynamicListView list);

	/**
	 * Frees the row's resources when it is dropped; LoadingMoreRow, for example, releases its
	 * loading icon here and can be set up again with reinit.
	 */
	public void cleanUp();
}

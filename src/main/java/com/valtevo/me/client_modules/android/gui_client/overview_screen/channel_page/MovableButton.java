/*
 * Base for the buttons in a channel page's grid. Subclasses paint themselves into the shared
 * bounds cell, moved by an offset, and say whether they can be dragged. Bounds is final, so the
 * cell is changed by setting this Rect's values in place.
 */
package com.valtevo.me.client_modules.android.gui_client.overview_screen.channel_page;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.valtevo.me.client_modules.android.widgets.FlipView;

/**
 * A button on a channel page of the deck. It lies in one cell of the page's grid; a long press
 * lets the user drag it to another cell, or another channel page, if it is movable.
 */
public abstract class MovableButton implements FlipView.IDragable {

	/** The cell of the button, in its page's coordinates. */
	protected final Rect bounds = new Rect();

	/**
	 * Paints the button into its bounds, moved by the offset.
	 * 
	 * @param highlighted
	 *            true while it is pressed, focused or dragged.
	 */
	public abstract void paint(Canvas c, int xOffset, int yOffset, boolean highlighted);

	/**
	 * @return true if the button may be dragged to another place.
	 */
	public abstract boolean isMovable();

	/**
	 * Does nothing by default. Subclasses free what they hold here; ServiceButton removes itself
	 * as a picture listener.
	 */
	public void cleanUp() {
	}
}

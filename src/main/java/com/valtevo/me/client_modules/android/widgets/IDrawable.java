/*
 * Interface for painting into a canvas inside fixed bounds plus an offset, with the return value
 * telling the caller whether to repaint.
 */
package com.valtevo.me.client_modules.android.widgets;

import android.graphics.Canvas;

/**
 * Something that paints itself into a canvas inside its bounds. Unlike Android's drawables it is
 * painted at an offset, so one instance can be drawn by views that scroll.
 */
public interface IDrawable {

	/**
	 * Bounds before the paint offset is added; set before painting.
	 */
	public void setBounds(int left, int top, int right, int bottom);

	/**
	 * Paints the bounds moved by the given offset.
	 * 
	 * @param quickMode
	 *            if true, drawing is done without anti-aliasing and other costly options.
	 * @return true if the drawable needs to be painted again soon (it is animated).
	 */
	public boolean paint(Canvas c, int xOffset, int yOffset, boolean quickMode);
}

/*
 * Paints a filled rectangle of one colour at its bounds, shifted by the given offset, and never
 * asks for a repaint.
 */
package com.valtevo.me.client_modules.android.widgets;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Fills its bounds with one colour.
 */
public class ColorDrawable extends ADrawable {

	/**
	 * Set up once in the constructor and only read by paint.
	 */
	private final Paint paint = new Paint();

	public ColorDrawable(int color) {
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	public boolean paint(Canvas c, int xOffset, int yOffset, boolean quickMode) {
		c.drawRect(bounds.left + xOffset, bounds.top + yOffset, bounds.right + xOffset, bounds.bottom + yOffset, paint);
		return false;
	}
}

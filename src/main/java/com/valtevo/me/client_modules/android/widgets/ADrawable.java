/*
 * Supplies drawables with the shared bounds rectangle and an empty cleanUp; each drawable paints
 * itself inside those bounds.
 */
package com.valtevo.me.client_modules.android.widgets;

import android.graphics.Rect;

/**
 * Base of the drawables: keeps the bounds.
 */
public abstract class ADrawable implements IDrawable {

	/**
	 * getBounds returns this object itself, so callers see later updates and can change it.
	 */
	protected Rect bounds = new Rect();

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		bounds.set(left, top, right, bottom);
	}

	public Rect getBounds() {
		return bounds;
	}

	/**
	 * Frees what the drawable holds. It is not painted afterwards.
	 */
	public void cleanUp() {
	}
}

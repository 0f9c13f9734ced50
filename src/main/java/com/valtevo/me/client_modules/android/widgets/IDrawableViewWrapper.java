/*
 * Adapts an IDrawable to a View: each draw resets the drawable's bounds to the view's size and
 * schedules another draw while the drawable reports an animation.
 */
package com.valtevo.me.client_modules.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * A plain view that shows an {@link IDrawable} over its whole area, so an IDrawable can serve as
 * background in a layout.
 */
public class IDrawableViewWrapper extends View {

	private final IDrawable drawable;

	public IDrawableViewWrapper(Context context, IDrawable drawable) {
		super(context);
		this.drawable = drawable;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (drawable != null) {
			// Bounds are set on every draw, so size changes need no separate hook.
			drawable.setBounds(0, 0, getWidth(), getHeight());
			if (drawable.paint(canvas, 0, 0, false)) {
				// A true return means an animation is running, so another draw is scheduled.
				postInvalidate();
			}
		}
	}
}

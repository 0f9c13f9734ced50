/*
 * Maps the values MIN to MAX onto evenly spaced points across the width and maps a touch back to
 * the nearest one. onDraw and onTouchEvent share the same geometry through radius and xOf, so the
 * thumb always lands on a drawn dot. A drag reports a start, then one handleSlided for each change
 * of value, then an end.
 */
package com.valtevo.me.client_modules.android.gui_client.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.valtevo.me.client_modules.android.gui_client.GuiSettings;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;

/**
 * A horizontal slider over the whole values from getMin() to getMax() (the GPS profiles 0 to 3).
 * Dragging the thumb snaps it to the nearest value and tells the listener.
 */
public class Slider extends View {

	public interface OnSlidedListener {
		public void handleSlidingStarted(Slider slided);

		public void handleSlided(Slider slided, int nuValue);

		public void handleSlidingEnded(Slider slided);
	}

	private static final int MIN = 0, MAX = 3;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnSlidedListener listener;
	private int value = MIN;

	public Slider(Context context) {
		super(context);
		setMinimumHeight(GuiSettings.getDDP(40));
	}

	public void setOnSlidedListener(OnSlidedListener listener) {
		this.listener = listener;
	}

	public int getMin() {
		return MIN;
	}

	public int getMax() {
		return MAX;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int nuValue) {
		// Out-of-range values are clamped: 7 becomes 3, and -1 becomes 0.
		value = Math.max(MIN, Math.min(MAX, nuValue));
		invalidate();
	}

	private int radius() {
		// The thumb radius is 12 dp unless the view is too short; then it is half the height less
		// 1, and never below 1.
		return Math.max(1, Math.min(getHeight() / 2 - 1, GuiSettings.getDDP(12)));
	}

	private float xOf(int v) {
		int r = radius();
		// Dots run from r to width - r. With width 300 and r 12 each step is 276 / 3 = 92, giving
		// 12, 104, 196 and 288.
		return r + (getWidth() - 2f * r) * (v - MIN) / (MAX - MIN);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cy = getHeight() / 2f;
		int r = radius();
		paint.setColor(PluginColors.scrollbar_Background);
		paint.setStrokeWidth(GuiSettings.getDDP(4));
		canvas.drawLine(xOf(MIN), cy, xOf(MAX), cy, paint);
		paint.setColor(PluginColors.scrollbar_Thumb);
		for (int v = MIN; v <= MAX; v++) {
			canvas.drawCircle(xOf(v), cy, r / 3f, paint);
		}
		paint.setColor(PluginColors.selectionColor);
		canvas.drawCircle(xOf(value), cy, r, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Inverts xOf and rounds: with those sizes, x 150 gives 138 * 3 / 276 = 1.5, rounded to 2.
		// Math.max guards a view no wider than the thumb, and setValue clamps positions past
		// either end.
		int nearest = Math.round(MIN + (event.getX() - radius()) * (MAX - MIN) / Math.max(1f, getWidth() - 2f * radius()));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The start is reported before the first value change of the gesture.
			if (listener != null) {
				listener.handleSlidingStarted(this);
			}
			slideTo(nearest);
			return true;
		case MotionEvent.ACTION_MOVE:
			slideTo(nearest);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The final position is applied before the end is reported.
			slideTo(nearest);
			if (listener != null) {
				listener.handleSlidingEnded(this);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void slideTo(int nuValue) {
		int old = value;
		setValue(nuValue);
		// Only a real change, judged after clamping, is reported.
		if (old != value && listener != null) {
			listener.handleSlided(this, value);
		}
	}
}

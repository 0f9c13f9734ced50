/*
 * Puts a real Android view into the canvas-drawn list. The constructor wraps the view in a
 * FrameLayout added to a layout behind the list, so the view system measures it and gives it
 * focus; the frame's invalidation hooks forward to the list. paint draws the view at the row's
 * current place and remembers that place, and onTouchEvent uses it to shift touches into view
 * coordinates. Key events are passed on as they are, and doCleanUp detaches the frame from its
 * parent.
 */
package com.valtevo.me.client_modules.android.widgets;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * A row showing a live Android view, such as a text input that needs focus and the keyboard. The
 * view is attached to the window through the given layout, which lies behind the list, so Android
 * measures it, lays it out and gives it focus. The row paints it into the list at the row's place,
 * and every invalidation of the view repaints the list.
 */
public abstract class AndroidViewRowWrapper extends ADynamicListRow {

	protected View view;
	/**
	 * Wrapper whose invalidation overrides tie the view's redraws to repaints of the list.
	 */
	private FrameLayout frame;
	/**
	 * Where the row was last painted in the list canvas; touches are shifted by these values.
	 */
	private int lastPaintLeft;
	private int lastPaintTop;

	public AndroidViewRowWrapper(Activity activity, RelativeLayout back, View content) {
		this.view = content;
		frame = new FrameLayout(activity) {
			@Override
			public void onDescendantInvalidated(View child, View target) {
				super.onDescendantInvalidated(child, target);
				AndroidViewRowWrapper.this.postInvalidate();
			}

			@Override
			public android.view.ViewParent invalidateChildInParent(int[] location, Rect dirty) {
				AndroidViewRowWrapper.this.postInvalidate();
				return super.invalidateChildInParent(location, dirty);
			}
		};
		// Full width and its own height, so the height Android measures is what getHeight reports.
		frame.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
		    FrameLayout.LayoutParams.WRAP_CONTENT));
		back.addView(frame, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
		    RelativeLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public int getHeight(boolean recompute) {
		View v = view;
		// The laid-out height is 0 until Android has measured the view, so the row starts out
		// empty.
		return (v == null) ? 0 : v.getHeight();
	}

	@Override
	public boolean paint(Canvas canvas, int xOffset, int topY, int contentWidth, boolean moving, boolean selected) {
		View v = view;
		if (v == null) {
			return false;
		}
		lastPaintLeft = xOffset;
		lastPaintTop = topY;
		canvas.save();
		// The view draws at its own origin, so the canvas is moved to the row's top-left corner
		// for the call and restored afterwards.
		canvas.translate(xOffset, topY);
		v.draw(canvas);
		canvas.restore();
		// Changes in the view arrive through the invalidation hooks, so no continuous repaint is
		// requested.
		return false;
	}

	/**
	 * Hands the event to the view, moved to the view's coordinates.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		View v = view;
		if (v == null) {
			return false;
		}
		// A shifted copy leaves the caller's event unchanged and is recycled after use: for a row
		// painted at top 200, a touch at y 230 becomes y 30.
		MotionEvent moved = MotionEvent.obtain(event);
		moved.offsetLocation(-lastPaintLeft, -lastPaintTop);
		boolean used = v.dispatchTouchEvent(moved);
		moved.recycle();
		return used;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		View v = view;
		return v != null && v.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		View v = view;
		return v != null && v.dispatchKeyEvent(event);
	}

	@Override
	protected void doCleanUp() {
		// Takes the frame out of the layout behind the list; the references are cleared even if
		// the frame had no parent.
		if (frame != null && frame.getParent() instanceof ViewGroup) {
			((ViewGroup) frame.getParent()).removeView(frame);
		}
		frame = null;
		view = null;
	}
}
